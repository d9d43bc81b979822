/*
 * Shows market index quotes as a horizontally paged grid with spanCount indices per page, plus a
 * dot indicator when there are more than three symbols. The constructor fixes symbols and
 * spanCount, builds the pager and its adapter, then requests quotes once. updateQuotes orders the
 * returned quotes to match symbols and pushes each page's slice into that page's RecyclerView.
 * Pages are created lazily by the PagerAdapter and cached in pageViews by position. updateQuotes
 * refreshes only cached pages and relies on instantiateItem to slice quotes for the rest. Tapping
 * an index opens the stock list of all symbols, positioned at that index.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.viewpagerindicator.CirclePageIndicator
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.RouteCodeUtil
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.common.listener.SafeClickListener
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.color.StockColorHelper
import com.sollenex.common.StockTypeUtils
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import java.util.Locale

class QuoteCenterMarketIndexView(context: Context, symbolList: List<String>, market: String) : QuoteCenterModuleBaseView(context, false) {
    val symbols: List<String>
    val quotes: ArrayList<StockQuote>
    private var viewPager: ViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private var indicator: CirclePageIndicator? = null
    /**
     * Holds each page's RecyclerView keyed by position; destroyItem removes the entry along with
     * the view, so a cached page is one still attached to the pager's container.
     */
    val pageViews: SparseArray<View>
    private val currentMarket: String = market

    /**
     * Number of grid columns, and also the number of quotes per page.
     */
    var spanCount = 3
        private set

    init {
        this.quotes = ArrayList()
        this.pageViews = SparseArray<View>()
        symbols = symbolList
        // marketName lives in the companion object and is shared by all instances. Whichever
        // instance was built last sets the value that getCurrentMarketName returns.
        marketName = market
        if (symbols.isNotEmpty()) {
            // Caps columns at the symbol count: 2 symbols give spanCount 2 and one page, while 6
            // symbols keep 3 and give two pages. An empty list leaves 3.
            spanCount = if (symbols.size < spanCount) symbols.size else spanCount
        }
        initView(context)
        loadData()
    }

    private fun initPagerAdapter() {
        pagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return getPageCount()
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // instantiateItem returns the page view itself as the key object, so identity
                // comparison is enough.
                return `object` === view
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // A cached page is reused after its adapter is told to rebind, and it is not added
                // to the container again.
                if (pageViews[position] != null) {
                    val pageView = pageViews[position]
                    // 刷新行情
                    if (pageView is RecyclerView) {
                        if (pageView.adapter != null) {
                            pageView.adapter!!.notifyDataSetChanged()
                        }
                    }

                    return pageView
                }
                val pageView = RecyclerView(container.context)
                val padding = DisplayUtils.dpToPx(10f).toInt()
                pageView.layoutManager = GridLayoutManager(container.context, spanCount)
                pageView.addItemDecoration(DividerDecorations.createSpacingDecoration(0, padding))
                // Before quotes arrive the adapter gets null and shows no items; updateQuotes
                // later supplies its slice.
                pageView.adapter = if (quotes.isEmpty()) MarketIndexAdapter(null, symbols) else MarketIndexAdapter(getPageQuotes(position), symbols)
                container.addView(pageView)
                pageView.setPadding(padding, 0, 0, 0)
                pageViews.put(position, pageView)
                return pageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
                pageViews.remove(position)
            }
        }
    }

    private fun getPageCount(): Int {
        // Ceiling division: 4 symbols with spanCount 3 give ceil(1.33) = 2 pages, and no symbols
        // give 0.
        return Math.ceil(symbols.size.toDouble() / spanCount).toInt()
    }

    override fun initView(context: Context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.market_index, null)
        initPagerAdapter()
        indicator = rootView?.findViewById(R.id.indices_pager_indicator) as CirclePageIndicator?
        viewPager = rootView?.findViewById(R.id.indices_pager) as ViewPager?
        viewPager?.adapter = pagerAdapter
        indicator?.setViewPager(viewPager)

        // Three or fewer symbols fit on one page at the default span count, so the indicator is
        // hidden.
        if (symbols.size <= 3) {
            indicator?.visibility = View.GONE
        } else {
            indicator?.visibility = View.VISIBLE
        }
    }

    override fun loadData() {
        //indices
        ApiManager.getHttpClient().fetchQuotes(symbols, false, false, object : HttpCallback<List<StockQuote>>() {
            override fun onSuccess(result: List<StockQuote>?) {
                if (result is List<*>) updateQuotes(result as List<StockQuote>)
            }

            override fun onFailure(error: SNBFClientException?) {

            }
        })
    }

    private fun updateQuotes(result: List<StockQuote>) {
        // An empty response keeps the quotes already shown.
        if (result.isEmpty()) {
            return
        }
        quotes.clear()
        // The nested loop puts quotes in symbols order whatever the response order. A symbol with
        // no matching quote is skipped, so later quotes move up a slot, and a symbol matched by
        // two quotes is added twice.
        for (symbol in symbols) {
            for (quote in result) {
                if (symbol == quote.getSymbol()) {
                    quotes.add(quote)
                }
            }
        }
        // 重建PageView
        if (pageViews.size() < getPageCount()) {
            if (pagerAdapter != null) {
                pagerAdapter?.notifyDataSetChanged()
            }
        }
        // 无重建PageView
        for (i in 0 until getPageCount()) {
            // A position with no cached page yields null and is skipped.
            val pageView = pageViews[i]
            // 刷新行情
            if (pageView is RecyclerView) {
                val adapter = pageView.adapter
                if (adapter is MarketIndexAdapter) {
                    adapter.quotes = getPageQuotes(i)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun getPageQuotes(position: Int): List<StockQuote>? {
        if (quotes.isEmpty()) {
            return null
        }
        // Slice for one page: position 1, spanCount 3 and 5 quotes give nextIndex 6, end 5 and
        // subList(3, 5), the last two quotes. The result is a view onto quotes, not a copy.
        val nextIndex = (position + 1) * spanCount
        val end = if (nextIndex > quotes.size) quotes.size else nextIndex
        return quotes.subList(position * spanCount, end)
    }

    /**
     * Binds one page's quotes into grid cells. symbolList is the full symbol list and is used only
     * to build the list opened on click.
     */
    private inner class MarketIndexAdapter(var quotes: List<StockQuote>?, val symbolList: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var itemWidth: Int = 0
        var itemSpacing: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as MarketIndexViewHolder, position)
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): MarketIndexViewHolder {
            // Screen width and spacing are measured once per adapter and reused for all of its
            // cells.
            if (itemWidth == 0) {
                itemWidth = DisplayUtils.getScreenWidth(parent.context)
            }
            if (itemSpacing == 0) {
                itemSpacing = DisplayUtils.dpToPx(10f).toInt()
            }
            return MarketIndexViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.market_index_item, parent, false))
        }

        fun bindItem(holder: MarketIndexViewHolder, position: Int) {
            if (quotes == null || position >= quotes!!.size) {
                // 避免用户传的未知大盘指数代码 使指数数量和行情数量不一致，导致崩溃
                return
            }
            if (holder.itemView.width <= 0) {
                // Splits the screen width after spacing on both sides of every column: with a 1080
                // px screen, 30 px spacing and spanCount 3, (1080 - 120) / 3 = 320 px per cell.
                holder.itemView.layoutParams.width = (itemWidth - itemSpacing * (spanCount + 1)) / spanCount
            }
            val quote = quotes!![position]
            if (quote is StockQuote) {
                holder.nameView?.text = StockTypeUtils.formatName(quote.symbol)
                holder.priceView?.text = java.lang.String.format(Locale.CHINA, "%.2f", quote.current)

                // The plus sign is added only for a positive percent, and the same prefix is used
                // for the change value; negative numbers print their own minus sign. For change
                // 12.3 and percent 0.41 the text reads +12.30   +0.41%.
                val prefix = if (quote.percent > 0) "+" else ""
                val change = java.lang.String.format(Locale.CHINA, "%s%.2f   %s%.2f%%", prefix, quote.change, prefix, quote.percent)

                holder.changeView?.text = change
                // Price and change both take the color StockColorHelper gives for the change
                // value.
                holder.priceView?.setTextColor(StockColorHelper.getInstance().getColorForValue(quote.change))
                holder.changeView?.setTextColor(StockColorHelper.getInstance().getColorForValue(quote.change))
                holder.itemView.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(view: View) {
                        // The start index comes from the full symbol list, not from the page. With
                        // spanCount 3 and every symbol quoted, the first cell of the second page
                        // opens the list at index 3.
                        val intent = IntentHelper.buildStockListIntentWithFlag(holder.itemView.context, stockList, symbolList.indexOf(quote.getSymbol()), true)
                        intent.putExtra("extra_come_from_type", RouteCodeUtil.getMarketTypeCode(currentMarket))
                        holder.itemView.context.startActivity(intent)

                        val event = TrackEvent(2800, 26)
                        event.put("tab", quote.name)
                        event.put("symbol", quote.name)
                        EventTracker.track(event)
                    }
                })
            }
        }

        override fun getItemCount(): Int {
            // Zero items until quotes are supplied.
            return if (quotes == null) 0 else quotes!!.size
        }

        private val stockList: List<Stock>
            get() {
                val stockList = ArrayList<Stock>()
                for (symbol in symbolList) {
                    stockList.add(Stock(symbol))
                }
                return stockList
            }
    }

    class MarketIndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView?
        val priceView: TextView?
        val changeView: TextView?

        init {
            // Each view is looked up by id and cast to a nullable TextView, so a missing id gives
            // null, and the safe calls in bindItem skip it.
            nameView = itemView.findViewById(R.id.index_name) as TextView?
            priceView = itemView.findViewById(R.id.index_price) as TextView?
            changeView = itemView.findViewById(R.id.index_current_change) as TextView?
        }
    }

    companion object {

        private var marketName: String? = null

        // 沪深
        val indexSymbols: List<String>
            get() {
                val indexList = ArrayList<String>()
                indexList.add("SH000001") // 上证指数
                indexList.add("SZ399001") // 深圳成指
                indexList.add("SZ399006") // 创业板指
                indexList.add("SH000300") // 沪深300
                indexList.add("SZ399005") // 中小板指
                indexList.add("SH000016") // 上证50
                return indexList
            }

        /**
         * Each symbol list getter builds a new list on every access, so a caller can change the
         * returned list without affecting later callers.
         */
        val hkSymbols: List<String>
            get() {
                val indexList = ArrayList<String>()
                indexList.add("HKHSI")
                indexList.add("HKHSCEI")
                indexList.add("HKHSCCI")
                return indexList
            }

        val usIndexSymbols: List<String>
            get() {
                val indexList = ArrayList<String>()
                indexList.add(".DJI")
                indexList.add(".IXIC")
                indexList.add(".INX")
                return indexList
            }

        val ocSymbols: List<String>
            get() {
                val indexList = ArrayList<String>()
                indexList.add("OC899002")
                indexList.add("OC899001")
                return indexList
            }

        /**
         * Returns null until the first instance has been constructed.
         */
        fun getCurrentMarketName(): String? {
            return marketName
        }
    }
}
