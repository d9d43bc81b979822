/*
 * Shows one ranked list of stocks for the market and list type given in the fragment arguments.
 * onCreate turns the arguments into the request's market fields, and onViewCreated then builds the
 * views and requests the first page, sorted by a field derived from the type. The arguments must
 * therefore be parsed before any refresh. Each response fills the shared portfolioList, which
 * TopListAdapter reads directly to draw one row per stock plus a trailing footer. Tapping a row
 * opens a stock list screen at that index, and tapping the footer calls openAllTopList on a parent
 * QuoteCenterFragment.
 */
package com.sollenex.android.stock.fragment

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.http.FieldNameMapper
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.cube.model.Market
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.adapter.StockPortfolioTextFormatter
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.color.StockColorHelper
import com.sollenex.common.StockTypeUtils
import com.sollenex.gear.account.AccountManager
import com.sollenex.temp.BaseFragment
import com.sollenex.temp.stock.Stock

class OneTopListFragment : BaseFragment() {
    /**
     * Set by refresh; while true, a non-empty response replaces portfolioList instead of being
     * appended to it.
     */
    private var refreshing = false
    /**
     * True while a request is pending; onResume checks it so an empty list does not trigger a
     * second request alongside the first.
     */
    private var loading = false
    /**
     * Segment sent with the request, from resolveApiMarket; e.g. market "CN" with type "rise"
     * gives "sh_sz", while type "hgt" passes through unchanged.
     */
    private var apiMarket: String? = null
    /**
     * Filled from resolveMarketCode(market), so it carries the string of the matching Market value
     * rather than the list type.
     */
    private var apiType: String? = null
    private var type = ""
    private var market = ""
    /**
     * Rows drawn by the adapter, which reads this list by reference; only the response handler
     * changes it, and its emptiness drives the empty view, the footer and onResume's reload.
     */
    private val portfolioList = ArrayList<OldPortFolio>()
    /**
     * Page size of the latest request: 20 when useSmallPageSize holds, otherwise the default of
     * 50.
     */
    private var pageSize = OneTopListFragment.defaultPageSize
    private val adapter = TopListAdapter()

    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var placeHolder: View? = null
    private var titleColumn2: TextView? = null
    private var titleColumn3: TextView? = null
    private var titleColumn4: TextView? = null

    companion object {
        private val defaultPageSize = 50
        private val typeArgKey = "KEY_TYPE"
        private val marketArgKey = "KEY_MARKET"

        fun getTypeKey(): String = OneTopListFragment.typeArgKey

        fun getMarketKey(): String = OneTopListFragment.marketArgKey

        /**
         * "GGT" counts as HK and "KCB" as CN, so those lists share their parent market's code; any
         * unlisted market gets an empty result.
         */
        fun resolveMarketCode(market: String): String {
            return when (market) {
                "CN" -> Market.CN.toString()
                "US" -> Market.US.toString()
                "HK" -> Market.HK.toString()
                "GGT" -> Market.HK.toString()
                "KCB" -> Market.CN.toString()
                else -> ""
            }
        }

        /**
         * Only "fall" sorts ascending, so the lowest values come first; every other type, "rise"
         * included, sorts descending.
         */
        fun resolveSortOrder(type: String): String {
            return if (type == "fall") "asc" else "desc"
        }

        /**
         * Builds the fragment with the arguments parseArguments reads. A fragment created any
         * other way has no arguments, and the !! in parseArguments then throws.
         */
        fun newInstance(market: String, type: String): OneTopListFragment {
            val fragment = OneTopListFragment()
            val args = Bundle()
            args.putString(getTypeKey(), type)
            args.putString(getMarketKey(), market)
            fragment.arguments = args
            return fragment
        }

        /**
         * In each market, the listed types are used as the segment unchanged, and any other type
         * falls back to the market-wide "sh_sz", "us" or "hk". "GGT" always uses the type and
         * "KCB" always uses "kcb"; e.g. ("HK", "rise") gives "hk", and ("GGT", "ggth") gives
         * "ggth".
         */
        fun resolveApiMarket(market: String, type: String): String {
            return when (market) {
                "CN" -> when (type) {
                    "hot_1h", "ah", "hgt", "sgt", "zxb", "cyb",
                    "hot_24h",
                    "ipo_listed" -> type
                    else -> "sh_sz"
                }
                "US" -> when (type) {
                    "hot_1h",
                    "us_china",
                    "us_star",
                    "hot_24h",
                    "ipo_listed" -> type
                    else -> "us"
                }
                "HK" -> when (type) {
                    "hot_1h", "ah", "mb", "ggth", "ggts", "hgem",
                    "hot_24h",
                    "ipo_listed" -> type
                    else -> "hk"
                }
                "GGT" -> type
                "KCB" -> "kcb"
                else -> ""
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the refresh in onViewCreated, which reads type, market and apiMarket.
        parseArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stock_one_top_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeColorChanges()
        initViews()
        refresh()
    }

    override fun onResume() {
        super.onResume()

        // Reloads only when nothing is shown and no request is pending, e.g. after an earlier
        // failure or an empty page. The loading flag stops the first resume from repeating the
        // request onViewCreated has just started.
        if (portfolioList.isEmpty() && !loading) {
            refresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun parseArguments() {
        type = arguments!!.getString(OneTopListFragment.typeArgKey, "")
        market = arguments!!.getString(OneTopListFragment.marketArgKey, "")

        apiMarket = OneTopListFragment.resolveApiMarket(market, type)
        apiType = OneTopListFragment.resolveMarketCode(market)
    }

    private fun subscribeColorChanges() {
        val filter = IntentFilter("com.sollenex.android.action.stockColorChanged")
        // Listens for the local colour-change broadcast and swaps the adapter's colour helper. No
        // notify call follows, so rows already bound keep their old colours until they are
        // rebound.
        this.addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(context, filter).subscribe(object : rx.functions.Action1<Intent> {
            override fun call(intent: Intent) {
                adapter.refreshColor()
            }
        }))
    }

    private fun initViews() {
        // view is the root returned by onCreateView, so these lookups work only from onViewCreated
        // onward.
        this.recyclerView = view?.findViewById(R.id.recycler_view)
        this.recyclerView?.addItemDecoration(DividerDecorations.createDivider(context))
        this.recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.recyclerView?.setAdapter(adapter)

        emptyView = view?.findViewById(R.id.empty_view_for_list)
        placeHolder = view?.findViewById(R.id.place_holder)

        titleColumn2 = view?.findViewById(R.id.title_column2)
        titleColumn3 = view?.findViewById(R.id.title_column3)
        titleColumn4 = view?.findViewById(R.id.title_column4)

        updateTitleColumns()
    }

    private fun updateTitleColumns() {
        // Each listed type sorts by "percent", which column three already shows, so column four's
        // header is hidden and a placeholder keeps the spacing. bindItemViewHolder repeats the
        // same list, and the two lists must match so headers line up with rows.
        when (type) {
            "us_china", "us_star", "mb", "cyb", "hgt", "kcb",
            "sgt", "zxb", "fall", "ggth", "ggts", "hgem", "rise", "ipo_listed" -> {
                titleColumn4?.visibility = View.GONE
                placeHolder?.visibility = View.VISIBLE
            }
            else -> {
                titleColumn4?.visibility = View.VISIBLE
                placeHolder?.visibility = View.GONE
                // Other types title column four after their sort field, e.g. "value" for "hot_1h".
                titleColumn4?.setText(FieldNameMapper.getFieldTitle(getSortField(type)))
            }
        }
    }

    fun refresh() {
        refreshing = true
        loadData()
    }

    private fun loadData() {
        requestPortfolios(this.getSortField(type), OneTopListFragment.resolveSortOrder(this.type))
    }

    private fun requestPortfolios(sortField: String, order: String) {
        // getSortField returns an empty field only for an empty type; no request is then made,
        // loading stays false and the empty view is left as it was.
        if (TextUtils.isEmpty(sortField)) {
            return
        }

        loading = true
        pageSize = if (useSmallPageSize()) 20 else OneTopListFragment.defaultPageSize
        // Always asks for page 1 with pageSize rows, so at most one page is ever shown.
        ApiManager.getHttpClient().fetchTopList(apiMarket, apiType, null, sortField, order, 1, pageSize, object : HttpCallback<ArrayList<OldPortFolio>>() {
            override fun onResponse(portfolios: ArrayList<OldPortFolio>) {
                loading = false
                updatePortfolioList(portfolios)
                updateEmptyState()
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // On failure the previous rows stay, and the empty view appears only if there were
                // none.
                loading = false
                updateEmptyState()
            }
        })
    }

    private fun useSmallPageSize(): Boolean {
        // A logged-out user on ("GGT", "ggth") gets 20 rows, while a logged-in user on the same
        // list gets 50.
        return !AccountManager.getInstance().isLoggedIn() && (market == "HK" || "ggth" == apiMarket || "ggts" == apiMarket)
    }

    private fun updatePortfolioList(portfolios: ArrayList<OldPortFolio>) {
        // An empty response changes nothing, so older rows remain and updateEmptyState judges
        // visibility from them.
        if (!portfolios.isEmpty()) {
            if (refreshing) {
                portfolioList.clear()
            }
            portfolioList.addAll(portfolios)
            // A full notify also covers the footer row, which moves whenever the row count
            // changes.
            adapter.notifyDataSetChanged()
        }
    }

    private fun updateEmptyState() {
        if (portfolioList.isEmpty()) {
            emptyView?.setVisibility(View.VISIBLE)
        } else {
            emptyView?.setVisibility(View.GONE)
        }
    }

    fun getSortField(type: String): String {
        return when (type) {
            "pt_cy" -> "current_year_percent"
            "hot_1h", "hot_24h" -> "value"
            "ah", "hgt", "sgt", "zxb", "cyb", "mb", "kcb",
            "us_china", "us_star",
            "ggth", "ggts", "hgem",
            "rise", "fall",
            "ipo_listed" -> "percent"
            else -> type
        }
    }

    /**
     * Copies name and symbol in list order, so the index sent to the opened screen points at the
     * same stock; an empty list gives the empty range 0..-1 and an empty result.
     */
    private fun toStockList(original: ArrayList<OldPortFolio>): List<Stock> {
        val result = ArrayList<Stock>()
        for (i in 0..(original.size - 1)) {
            result.add(Stock(original.get(i).name, original.get(i).symbol))
        }
        return result
    }

    private fun sendPageEvent(i: Int) {
        val context = context
        if (context != null) {
            // i is the tapped row's adapter position, which matches its index in portfolioList.
            val intent = IntentHelper.buildStockListIntentWithFlag(context, toStockList(this.portfolioList), i, true)
            // origin type handed to the opened screen, chosen by market
            var position = 316
            // "CN", and any market not listed below, keeps the initial value.
            when (market) {
                "US" -> position = 335
                "HK" -> position = 346
                "KCB" -> position = 317
                "GGT" -> position = 351
            }
            intent.putExtra("extra_come_from_type", position)
            startActivity(intent)
        }
    }

    /**
     * Only a QuoteCenterFragment parent reacts, through openAllTopList(false); under any other
     * parent, footer taps do nothing.
     */
    private fun notifyParentRefresh() {
        val parent = parentFragment
        if (parent is QuoteCenterFragment) {
            parent.openAllTopList(false)
        }
    }

    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Reads portfolioList and type straight from the fragment, so its only state of its own is the
     * colour helper used for row text.
     */
    private inner class TopListAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        private var normalViewType: Int = 0
        /**
         * getItemViewType gives this type to the last position, which is the footer.
         */
        private val footerViewType: Int = 1
        private var stockColor: StockColorHelper

        private fun createItemViewHolder(parent: ViewGroup, viewType: Int): OneTopListFragment.ItemViewHolder {
            val context = parent.context
            if (viewType == footerViewType) {
                val view = LayoutInflater.from(context).inflate(R.layout.stock_top_list_item_footer, parent, false)
                view.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        notifyParentRefresh()
                    }
                })
                // Footer holders skip every child lookup, so all their column fields stay null.
                return OneTopListFragment.ItemViewHolder(view, true)
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.one_top_list_item, parent, false)
                return OneTopListFragment.ItemViewHolder(view)
            }
        }

        private fun bindItemViewHolder(viewHolder: OneTopListFragment.ItemViewHolder, position: Int) {
            // Only the footer reaches this branch, since its position equals portfolioList.size;
            // e.g. with 50 rows the footer is position 50.
            if (position >= portfolioList.size) {
                viewHolder.itemView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        notifyParentRefresh()
                    }
                })

                return
            }

            val twItem = portfolioList[position]
            // Column four shows the list's own sort value, e.g. "value" for hot lists or
            // "current_year_percent" for "pt_cy".
            val sortField = getSortField(type)

            viewHolder.stockNameView?.setText(twItem.name)
            viewHolder.stockCodeView?.setText(twItem.symbol)

            setMarketIcon(viewHolder.stockCodeView, twItem)

            // The type check also excludes null, so the !! on the next lines cannot throw.
            if (viewHolder.columnTwoView is TextView) {
                StockPortfolioTextFormatter.setPortfolioText(viewHolder.columnTwoView!!, twItem, "current")
                StockPortfolioTextFormatter.setPortfolioColor(viewHolder.columnTwoView!!, stockColor, twItem, "current")
            }
            if (viewHolder.columnThreeView is TextView) {
                StockPortfolioTextFormatter.setPortfolioText(viewHolder.columnThreeView!!, twItem, "percent")
                StockPortfolioTextFormatter.setPortfolioColor(viewHolder.columnThreeView!!, stockColor, twItem, "percent")
            }
            if (viewHolder.columnFourView is TextView) {
                StockPortfolioTextFormatter.setPortfolioText(viewHolder.columnFourView!!, twItem, sortField)
                StockPortfolioTextFormatter.setPortfolioColor(viewHolder.columnFourView!!, stockColor, twItem, sortField)
            }

            // 去除列4内容
            when (type) {
                "us_china", "us_star", "mb", "cyb", "hgt", "kcb",
                "sgt", "zxb", "fall", "ggth", "ggts", "hgem", "rise", "ipo_listed" -> {
                    // Matches updateTitleColumns, so a hidden header never sits over a visible
                    // value.
                    viewHolder.columnFourView?.visibility = View.GONE
                    viewHolder.placeHolderView?.visibility = View.VISIBLE
                }
                else -> {
                    viewHolder.columnFourView?.visibility = View.VISIBLE
                    viewHolder.placeHolderView?.visibility = View.GONE
                }
            }

            // The position is captured at bind time and passed to sendPageEvent when the row is
            // tapped.
            viewHolder.itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    sendPageEvent(position)
                }
            })
        }

        override fun getItemCount(): Int {
            // With no rows there is no footer either, and the fragment's empty view takes over.
            if (portfolioList.isEmpty()) {
                return 0
            }

            // One extra slot for the footer.
            return portfolioList.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Relies on getItemCount adding the footer slot; when the count is zero, this method
            // is not called.
            return if (position == itemCount - 1) footerViewType else normalViewType
        }

        private fun setMarketIcon(view: TextView?, twItem: OldPortFolio) {
            try {
                // The type arrives as a string, and a non-numeric value throws into the catch,
                // which clears the icon just as an unknown type does.
                val type = twItem.type.toInt()
                if (StockTypeUtils.isUsStock(type)) {
                    view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0)
                } else if (StockTypeUtils.isHkStock(type)) {
                    view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0)
                } else {
                    // The icon is cleared explicitly because recycled holders may still show a
                    // previous row's market tag.
                    view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            } catch (e: Exception) {
                view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        init {
            // Fetched once when the adapter is created; refreshColor is the only place that
            // replaces it.
            this.stockColor = StockColorHelper.instance()!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): ItemViewHolder {
            return createItemViewHolder(parent, type)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            bindItemViewHolder(holder, position)
        }

        fun refreshColor() {
            stockColor = StockColorHelper.instance()
        }
    }

    /**
     * With isFooter true, every view field stays null, and the binding code tolerates this through
     * safe calls and the footer guard.
     */
    class ItemViewHolder(itemView: View, isFooter: Boolean = false) : RecyclerView.ViewHolder(itemView) {
        var stockNameView: com.sollenex.android.stock.view.AutoAdjustSizeTextView? = null
        var stockCodeView: TextView? = null
        var columnTwoView: TextView? = null
        var columnThreeView: TextView? = null
        var columnFourView: TextView? = null
        var columnFourIcon: ImageView? = null
        var placeHolderView: View? = null

        init {
            if (!isFooter) {
                stockNameView = itemView.findViewById<com.sollenex.android.stock.view.AutoAdjustSizeTextView>(R.id.stock_name)
                stockCodeView = itemView.findViewById<TextView>(R.id.stock_code)
                columnTwoView = itemView.findViewById<TextView>(R.id.column_two)
                columnThreeView = itemView.findViewById<TextView>(R.id.column_three)
                columnFourView = itemView.findViewById<TextView>(R.id.column_four)
                columnFourIcon = itemView.findViewById<ImageView>(R.id.column_four_icon)
                placeHolderView = itemView.findViewById<View>(R.id.place_holder)
            }
        }
    }
}
