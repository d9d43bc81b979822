/*
 * Shows a ranked list of dual-listed stocks with H-share and A-share prices, their percent changes
 * and the H/A premium, loaded once, sorted by premium descending. onCreate reads the market from
 * the arguments, and onViewCreated builds the list and sends the request. The response fills the
 * shared quotes list, which the adapter reads at bind time. The adapter always shows pageSize rows
 * plus a footer, blanking rows with no quote. Tapping a row opens a stock list built from every
 * loaded quote, and tapping the footer asks the parent fragment to open the full list.
 */
package com.sollenex.android.stock.fragment

import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.cache.TopListManager
import com.sollenex.android.stock.model.AHStockQuote
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.android.stock.view.AutoAdjustSizeTextView
import com.sollenex.color.StockColor
import com.sollenex.android.base.util.StockUtils
import com.sollenex.temp.BaseFragment
import com.sollenex.temp.stock.Stock
import java.util.ArrayList
import java.util.Locale

/**
 * AH 股溢价排行列表
 */
class AhTopListFragment2 : BaseFragment() {

    /**
     * Set by refresh() and never cleared here; while false, updateQuotes appends the response to
     * quotes instead of replacing them.
     */
    private var isRefresh: Boolean = false
    /**
     * Lets onResume skip a new request while one is still pending.
     */
    private var isLoading: Boolean = false
    /**
     * Either "hk" or "cn", taken from market in readArguments and sent with each quote request.
     */
    private var marketCode: String? = null
    private var market: String = "HK"
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var titleColumn2: TextView? = null
    private var titleColumn3: TextView? = null
    private var titleColumn4: TextView? = null

    private val percentHkKey = "percent_hk"
    private val percentCnKey = "percent_cn"
    /**
     * Sort field that loadPremiumList passes to requestQuotes.
     */
    private val premiumKey = "premium"
    private val adapter = AhTopListAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so marketCode is set before the first request goes out.
        readArguments()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stock_one_top_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list must be set up before the request is sent, because the callback needs emptyView
        // and the adapter.
        registerColorReceiver()
        setupRecyclerView()
        loadPremiumList()
    }

    override fun onResume() {
        super.onResume()
        // Retries when nothing has loaded yet, for example after a failed or empty first response.
        // On the first resume the initial request is usually still pending, so no second request
        // is sent.
        if (quotes.isEmpty() && !isLoading) {
            refresh()
        }
    }

    private fun readArguments() {
        // Requires the bundle that newInstance sets, since arguments!! throws without it; uses
        // "HK" when the key is missing.
        market = arguments!!.getString(marketKey, "HK")
        marketCode = if (TopListManager.isHkMarket(market)) "hk" else "cn"
    }

    private fun registerColorReceiver() {
        // refreshColor only swaps the palette without notifying the adapter, so rows pick up new
        // colors when they are next bound.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(context, IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe { adapter.refreshColor() })
    }


    /**
     * Shared by the fragment and the inner adapter; it grows only in updateQuotes.
     */
    private val quotes = ArrayList<AHStockQuote>()

    private fun setupRecyclerView() {
        recyclerView = view?.findViewById(R.id.recycler_view) as RecyclerView?
        recyclerView?.addItemDecoration(DividerDecorations.createDivider(context))
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        emptyView = view?.findViewById(R.id.empty_view_for_list)
        setupTitles()
    }

    private fun setupTitles() {
        // Hides the place_holder view in this layout's header row.
        view?.findViewById<View>(R.id.place_holder)?.visibility = View.GONE
        titleColumn2 = view?.findViewById(R.id.title_column2) as TextView?
        titleColumn3 = view?.findViewById(R.id.title_column3) as TextView?
        titleColumn4 = view?.findViewById(R.id.title_column4) as TextView?
        titleColumn2?.text = "H股"
        titleColumn3?.text = "A股"
        titleColumn4?.text = "溢价(H/A)"
    }

    fun refresh() {
        // Makes the next non-empty response replace the current rows instead of adding to them.
        isRefresh = true
        loadPremiumList()
    }

    private fun loadPremiumList() {
        requestQuotes(premiumKey, "desc")
    }

    private fun requestQuotes(key: String?, order: String) {
        // An empty key returns before isLoading is set, so onResume can still retry.
        if (TextUtils.isEmpty(key)) return
        isLoading = true
        // Always asks for page 1 with pageSize rows.
        ApiManager.getHttpClient().getAhStockQuotes(marketCode,
                key,
                order,
                1,
                pageSize,
                object : HttpCallback<ArrayList<AHStockQuote>>() {
                    override fun onResponse(response: ArrayList<AHStockQuote>) {
                        isLoading = false
                        updateQuotes(response)
                        updateEmptyState()
                    }

                    override fun onErrorResponse(exception: SNBFClientException) {
                        // On failure the rows already loaded stay; only the empty view is updated.
                        isLoading = false
                        updateEmptyState()
                    }
                })
    }

    private fun updateQuotes(list: ArrayList<AHStockQuote>) {
        // An empty response leaves the old rows in place, even after refresh(). For example, 50
        // rows loaded, then refresh() returning nothing, still shows those 50 rows.
        if (list.isNotEmpty()) {
            if (isRefresh) {
                quotes.clear()
            }
            quotes.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    private fun updateEmptyState() {
        // quotes is never null, so this checks only for emptiness.
        if (quotes.isNullOrEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    private fun notifyParentRefresh() {
        val parent = parentFragment
        // Does nothing when the fragment is not nested in a QuoteCenterFragment.
        if (parent is QuoteCenterFragment) {
            parent.openAllTopList(false)
        }
    }

    inner class AhTopListAdapter : RecyclerView.Adapter<QuoteViewHolder>() {
        private var normalViewType: Int = 0
        private val footerViewType: Int = 1
        /**
         * Throws here if StockColor.instance() returns null when the adapter is created.
         */
        private var stockColor: StockColor = StockColor.instance()!!

        /**
         * Holds the position from bind time; a new listener is set on each bind.
         */
        inner class ItemClickListener(val position: Int) : View.OnClickListener {
            override fun onClick(v: View?) {
                openStockList(position)
            }

        }

        inner class FooterClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                notifyParentRefresh()
            }

        }

        override fun onBindViewHolder(holder: QuoteViewHolder, position: Int) {
            bindQuote(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuoteViewHolder {
            return createQuoteViewHolder(parent, viewType)
        }

        fun createQuoteViewHolder(parent: ViewGroup, viewType: Int): QuoteViewHolder {
            return if (viewType == footerViewType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.stock_top_list_item_footer, parent, false)
                view.setOnClickListener(FooterClickListener())
                // With isFooter true the holder's views stay null, so bindQuote's null-safe calls
                // on a footer do nothing.
                QuoteViewHolder(view, true)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.ah_one_top_list_item, parent, false)
                QuoteViewHolder(view)
            }
        }

        // 一页的行数再加末尾的页脚
        override fun getItemCount(): Int {
            // The count does not depend on quotes.size: with 30 quotes loaded there are 30 filled
            // rows, 20 blank rows and the footer.
            return pageSize + 1
        }

        override fun getItemViewType(position: Int): Int {
            // With pageSize 50 only position 50 is the footer.
            return if (position == itemCount - 1) footerViewType else normalViewType
        }

        fun bindQuote(holder: QuoteViewHolder, position: Int) {
            // Rows with no loaded quote are cleared, because recycled holders may still show an
            // earlier stock. Their click listener is removed, but the footer keeps the one set in
            // createQuoteViewHolder.
            if (position >= quotes.size) {
                holder.nameView?.text = ""
                holder.codeView?.text = ""
                holder.codeView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                holder.column2UpView?.text = ""
                holder.column2DownView?.text = ""
                holder.column3UpView?.text = ""
                holder.column3DownView?.text = ""
                holder.column4View?.text = ""
                if (getItemViewType(position) != footerViewType) {
                    holder.itemView.setOnClickListener(null)
                }
                return
            }

            val quote = quotes[position]

            // The HK market shows the H-share name and symbol with the tag_hk icon. Other markets
            // show the A-share ones, and the icon is cleared because holders are reused.
            if (TopListManager.isHkMarket(market)) {
                holder.nameView?.text = quote.nameHk
                holder.codeView?.text = quote.symbolHk
                holder.codeView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0)
            } else {
                holder.nameView?.text = quote.nameCn
                holder.codeView?.text = quote.symbolCn
                holder.codeView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            // Both prices are formatted with the same tickSize from the quote.
            holder.column2UpView?.text = formatPrice(quote.tickSize, quote.currentHk)
            holder.column3UpView?.text = formatPrice(quote.tickSize, quote.currentCn)
            holder.column2DownView?.text = formatPercent(quote.percentHk)
            holder.column3DownView?.text = formatPercent(quote.percentCn)

            holder.column4View?.text = formatPercent(quote.premium)

            // Each price and percent pair takes its color from its own percent change, and the
            // premium takes its color from its own value.
            holder.column2UpView?.setTextColor(stockColor.getColor(quote.percentHk))
            holder.column2DownView?.setTextColor(stockColor.getColor(quote.percentHk))
            holder.column3UpView?.setTextColor(stockColor.getColor(quote.percentCn))
            holder.column3DownView?.setTextColor(stockColor.getColor(quote.percentCn))

            holder.column4View?.setTextColor(stockColor.getColor(quote.premium))

            holder.itemView.setOnClickListener(ItemClickListener(position))

        }

        private fun formatPercent(value: Double, showSign: Boolean = true): String {
            // Locale.CHINA keeps '.' as the decimal separator: 1.234 gives "+1.23%", -0.5 gives
            // "-0.50%" and 0 gives "0.00%", with no sign.
            val str = String.format(Locale.CHINA, "%.2f%%", (value))
            return if (value > 0 && showSign) "+$str" else str
        }

        private fun formatPrice(tickSize: Double, value: Double): String {
            return StockUtils.convertPriceWith(tickSize, value)
        }

        fun refreshColor() {
            stockColor = StockColor.instance()
        }

    }

    /**
     * Picks the same name and symbol side as bindQuote, so the opened list matches what the user
     * saw.
     */
    private fun toStockList(list: ArrayList<AHStockQuote>): List<Stock> {
        val ret = ArrayList<Stock>()
        if (TopListManager.isHkMarket(market)) {
            list.forEach { ret.add(Stock(it.nameHk, it.symbolHk)) }
        } else {
            list.forEach { ret.add(Stock(it.nameCn, it.symbolCn)) }
        }

        return ret
    }

    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A footer holder has all views left null.
     */
    class QuoteViewHolder(itemView: View, isFooter: Boolean = false) : RecyclerView.ViewHolder(itemView) {
        var nameView: AutoAdjustSizeTextView? = null
            get
            private set
        var codeView: TextView? = null
            get
            private set
        var column2UpView: AutoAdjustSizeTextView? = null
            get
            private set
        var column2DownView: AutoAdjustSizeTextView? = null
            get
            private set
        var column3UpView: AutoAdjustSizeTextView? = null
            get
            private set
        var column3DownView: AutoAdjustSizeTextView? = null
            get
            private set
        var column4View: AutoAdjustSizeTextView? = null
            get
            private set

        init {
            if (!isFooter) {
                nameView = itemView.findViewById(R.id.stock_name) as AutoAdjustSizeTextView?
                codeView = itemView.findViewById(R.id.stock_code) as TextView?
                column2UpView = itemView.findViewById(R.id.column_two_up) as AutoAdjustSizeTextView?
                column2DownView = itemView.findViewById(R.id.column_two_down) as AutoAdjustSizeTextView?
                column3UpView = itemView.findViewById(R.id.column_three_up) as AutoAdjustSizeTextView?
                column3DownView = itemView.findViewById(R.id.column_three_down) as AutoAdjustSizeTextView?
                column4View = itemView.findViewById(R.id.column_four) as AutoAdjustSizeTextView?
            }
        }
    }


    companion object {
        /**
         * Used both as the request page size and as the number of rows before the footer.
         */
        var pageSize: Int = 50
            private set
        /**
         * Bundle key that newInstance writes and readArguments reads.
         */
        var marketKey = "KEY_MARKET"
            private set

        fun newInstance(market: String): AhTopListFragment2 {
            val fragment = AhTopListFragment2()
            val bundle = Bundle()
            bundle.putString(marketKey, market)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun openStockList(position: Int) {
        context?.let {
            // Passes every loaded quote with the tapped position, so the opened screen starts at
            // that stock; nothing happens if the fragment has no context.
            val intent = IntentHelper.buildStockListIntentWithFlag(it, toStockList(quotes), position, true)
            intent.putExtra("extra_come_from_type", 351)
            startActivity(intent)
        }
    }
}
