/*
 * Shows one market's stock ranking as a paged, sortable table, with the market and ranking type
 * taken from the fragment arguments. onCreate builds the column lists and the adapter once, and
 * onViewCreated wires the table and starts the first request. Pull-to-refresh, load-more, header
 * clicks and onResume all end in requestData, which numbers each request so that only the newest
 * response changes state. Successful pages replace (page 1) or extend the shared portfolios list
 * before the table is notified. Without Hong Kong quote permission on HK or ggth/ggts categories,
 * pages shrink to 20, load-more stays off and a tip footer is added.
 */
package com.sollenex.android.stock.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.http.FieldNameMapper
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.StockAllTopListActivity
import com.sollenex.android.stock.adapter.PortfolioTableAdapter
import com.sollenex.android.stock.cache.TopListManager
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable
import com.sollenex.gear.account.AccountManager
import com.sollenex.temp.BaseFragment
import com.sollenex.temp.stock.Stock

class StockTopListFragment : BaseFragment() {

    private val PAGE_SIZE = 50
    /**
     * Reassigned on every request: 20 when isHkMarket() holds, otherwise PAGE_SIZE.
     */
    private var currentPageSize = PAGE_SIZE

    /**
     * 1-based page; loadNextPage raises it before requesting and a failed later page lowers it
     * again.
     */
    private var page = 1
    private var market = ""
    private var type = ""
    private var columnNames = arrayListOf<String>()
    private var columnCodes = arrayListOf<String>()
    /**
     * Index 2 is "percent" in the base column order name, current, percent.
     */
    private val DEFAULT_SORT_INDEX = 2
    private var sortIndex = DEFAULT_SORT_INDEX
    /**
     * Handed to the adapter at construction; page 1 results replace its contents, later pages
     * append.
     */
    private var portfolios = arrayListOf<OldPortFolio>()

    /**
     * Derived in readArguments from market and type and sent as the first getTopList argument;
     * also checked by isHkMarket.
     */
    private var apiCategory: String? = null
    private var apiSort: String? = null

    private var scrollTable: RefreshableScrollTable? = null
    private var adapter: PortfolioTableAdapter? = null
    private var emptyView: View? = null
    /**
     * True while a request is in flight; onResume uses it to avoid firing a second request.
     */
    private var loading = false
    /**
     * Each request captures the incremented value, and callbacks whose value no longer matches are
     * ignored, so an older page or sort order cannot overwrite a newer one.
     */
    private var requestSeq = 0
    /**
     * Reset in onDestroyView because the footer belongs to the destroyed table.
     */
    private var footerShown = false
    private var sortField: String? = null
    /**
     * Column code at sortIndex, sent to the API; sortField holds the order from resolveSortOrder
     * or the adapter's toggle.
     */
    private var sortColumn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per instance because readArguments appends to the column lists; calling it
        // again would duplicate every column.
        initAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stock_all_top_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTable()
        requestData()
    }

    override fun onResume() {
        super.onResume()
        // Reloads only if nothing is shown and nothing is pending, such as after a failed first
        // request; on the first resume the onViewCreated request is still loading.
        if (!portfolios.isEmpty() || loading) {
            return
        }
        reload()
    }

    private fun initTable() {
        scrollTable = view?.findViewById<RefreshableScrollTable>(R.id.scroll_table)
        scrollTable?.addItemDecoration(DividerDecorations.createDivider(context, 48, 0))
        scrollTable?.setHeaderClickListener(object : ScrollableTable.HeaderClickListener {
            override fun onClick(index: Int, view: View?) {
                changeSortColumn(index)
            }

        })
        scrollTable?.setRowClickListener(object : ScrollableTable.RowClickListener {
            override fun onClick(index: Int) {
                openStockDetail(index)
            }

        })
        scrollTable?.setTableAdapter(adapter)
        // Load-more starts disabled for the restricted HK case; sendPageEvent keeps it in step
        // after each response.
        scrollTable?.smartRefreshLayout?.setEnableLoadMore(!isHkMarket())
        scrollTable?.smartRefreshLayout?.setOnRefreshLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                loadNextPage()
            }

            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                reload()
                val event = TrackEvent(2800, 79)
                event.addProperty("tab", TopListManager.getMarketName(market))
                EventTracker.track(event)
            }

        })
        emptyView = view?.findViewById(R.id.empty_view_for_list)
    }

    private fun initAdapter() {
        readArguments()
        // Hot types insert "value" at 3 and "increment" at 4, so distinctIndex becomes [0, 4].
        adapter = if ("hot_1h" == type || "hot_24h" == type) {
            val distinctIndex = intArrayOf(0, columnCodes.indexOf("increment"))
            PortfolioTableAdapter(portfolios, columnNames, columnCodes, distinctIndex, sortIndex, sortField)
        } else {
            PortfolioTableAdapter(portfolios, columnNames, columnCodes, intArrayOf(0), sortIndex, sortField)
        }
    }

    private fun readArguments() {
        // Without arguments, both column lists stay empty and the API fields stay null.
        if (arguments == null) {
            return
        }
        market = arguments!!.getString(marketKey, "CN")
        type = arguments!!.getString(typeKey, "rise")
        columnCodes.add("name")
        columnCodes.add("current")
        columnCodes.add("percent")
        columnCodes.add("pe_ttm")
        columnCodes.add("current_year_percent")
        columnCodes.add("turnover_rate")
        columnCodes.add("volume")
        columnCodes.add("amount")
        columnCodes.add("percent5m") //5分钟涨幅
        columnCodes.add("market_capital")
        columnCodes.add("pb") //市净率
        columnCodes.add("dividend_yield") //股息（ %）
        columnCodes.add("volume_ratio") //量比
        columnCodes.add("amplitude")  //振幅
        columnCodes.add("followers") //关注
        columnCodes.add("main_net_inflows") //主力净额
        columnCodes.add("total_shares") //总股本
        columnCodes.add("float_shares") //流通股
        // Any matched type sorts by index 3, where its column is placed; the else branch and
        // ipo_listed sort by "percent" at index 2.
        sortIndex = 3
        // Types with a base column remove it and reinsert it at 3; other types insert a new code
        // at 3, shifting the rest right. For "amount" the order becomes name, current, percent,
        // amount, pe_ttm, …, so index 3 is "amount". For "rise" the else branch keeps the base
        // order.
        when (type) {
            "turnover_rate" -> {
                columnCodes.remove("turnover_rate")
                columnCodes.add(3, "turnover_rate")
            }
            "amount" -> {
                columnCodes.remove("amount")
                columnCodes.add(3, "amount")
            }
            "followers" -> {
                columnCodes.remove("followers")
                columnCodes.add(3, "followers")
            }
            "pe_ttm" -> {
                columnCodes.remove("pe_ttm")
                columnCodes.add(3, "pe_ttm")
            }
            "pcf" -> {
                columnCodes.add(3, "pcf")
            }
            "ps" -> {
                columnCodes.add(3, "ps")
            }
            "roe_ttm" -> {
                columnCodes.add(3, "roe_ttm")
            }
            "ipo_listed" -> {
                columnCodes.add(3, "issue_date_ts")
                columnCodes.add(4, "total_percent")
                columnCodes.add(5, "first_percent")
                sortIndex = DEFAULT_SORT_INDEX
            }
            "market_capital" -> {
                columnCodes.remove("market_capital")
                columnCodes.add(3, "market_capital")
            }
            "pt_cy" -> {
                columnCodes.remove("current_year_percent")
                columnCodes.add(3, "current_year_percent")
            }
            "amplitude" -> {
                columnCodes.remove("amplitude")
                columnCodes.add(3, "amplitude")
            }
            "percent5m" -> {
                columnCodes.remove("percent5m")
                columnCodes.add(3, "percent5m")
            }
            "income_cagr" ->
                columnCodes.add(3, "income_cagr")
            "net_profit_cagr" ->
                columnCodes.add(3, "net_profit_cagr")
            "dividend_yield" -> {
                columnCodes.remove("dividend_yield")
                columnCodes.add(3, "dividend_yield")
            }
            "main_net_inflows" -> {
                columnCodes.remove("main_net_inflows")
                columnCodes.add(3, "main_net_inflows")
            }
            "hot_1h", "hot_24h" -> {
                columnCodes.add(3, "value")
                columnCodes.add(4, "increment")
            }
            "volume_ratio" -> {
                columnCodes.remove("volume_ratio")
                columnCodes.add(3, "volume_ratio")
            }
            "pb" ->{
                columnCodes.remove("pb")
                columnCodes.add(3, "pb")
            }
            else -> {
                sortIndex = DEFAULT_SORT_INDEX
            }
        }
        // Names are added in code order, so index i in columnNames and columnCodes is the same
        // column; header clicks and trackSortEvent rely on this.
        val size = columnCodes.size
        for (i in 0 until size) {
            val s = FieldNameMapper.getDisplayName(columnCodes[i])
            columnNames.add(s)
        }
        sortColumn = columnCodes[sortIndex]
        sortField = OneTopListFragment.resolveSortOrder(type)
        apiCategory = OneTopListFragment.resolveApiMarket(market, type)
        apiSort = OneTopListFragment.resolveMarketCode(market)
    }

    /**
     * Adds the tip footer at most once per view, and only in the restricted HK case, on the first
     * non-empty response.
     */
    private fun showFooterIfNeeded() {
        if (footerShown) {
            return
        }
        if (isHkMarket()) {
            footerShown = true
            scrollTable?.setFooter(R.layout.hk_stock_meet_the_requirement_tip)

        }
    }

    private fun isHkMarket(): Boolean {
        // Permission is read on every call, so the answer can change while the fragment lives.
        return !AccountManager.getInstance().hasHkQuotePermission() && (market == "HK" || "ggth" == apiCategory || "ggts" == apiCategory)
    }

    /**
     * On failure, onFailure steps page back so a retry asks for the same page.
     */
    private fun loadNextPage() {
        page ++
        requestData()
    }

    /**
     * Page 1 makes a successful response clear the list before adding rows.
     */
    fun reload() {
        page = 1
        requestData()
    }

    private fun requestData() {
        loading = true
        val seq = ++requestSeq
        // Recomputed each time so a permission change alters the page size of the next request.
        currentPageSize = if (isHkMarket()) 20 else PAGE_SIZE
        ApiManager.getHttpClient().getTopList(apiCategory, apiSort, null, sortColumn, sortField, page, currentPageSize, object : HttpCallback<ArrayList<OldPortFolio>>() {
            override fun onSuccess(response: ArrayList<OldPortFolio>) {
                // Stale response: loading stays true until the newest request finishes.
                if (seq != requestSeq) return
                loading = false
                onPortfoliosLoaded(response)
                updateViewState()
            }

            override fun onFailure(error: SNBFClientException) {
                if (seq != requestSeq) return
                loading = false
                // The list is untouched on failure; updateViewState still ends the refresh or
                // load-more indicator.
                if (page > 1) page--
                updateViewState()
            }

        })
    }

    /**
     * An empty response only updates load-more and leaves portfolios as it was, including on page
     * 1.
     */
    private fun onPortfoliosLoaded(response: ArrayList<OldPortFolio>) {
        sendPageEvent(response.size)
        if (response.isEmpty()) {
            return
        }
        showFooterIfNeeded()
        // Page 1 replaces the rows and scrolls back to the top; later pages append without
        // scrolling.
        if (page == 1) {
            portfolios.clear()
        }
        portfolios.addAll(response)
        scrollTable?.notifyDataChanged()
        if (page == 1) {
            scrollTable?.scrollToPosition(0)
        }
    }

    /**
     * Only toggles load-more: off in the restricted HK case, otherwise on when the last response
     * had rows, so an empty page stops further paging.
     */
    private fun sendPageEvent(size: Int) {
        if (isHkMarket()) {
            scrollTable?.smartRefreshLayout?.setEnableLoadMore(false)
        } else {
            scrollTable?.smartRefreshLayout?.setEnableLoadMore(size > 0)
        }
    }

    /**
     * Runs after both success and failure, so it ends both the refresh and the load-more
     * indicators whichever one started the request.
     */
    private fun updateViewState() {
        if (portfolios.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
        scrollTable?.smartRefreshLayout?.finishRefresh()
        scrollTable?.smartRefreshLayout?.finishLoadMore()

        val activity = activity
        if (activity is StockAllTopListActivity) {
            activity.initCustomTitle()
        }
    }

    /**
     * The adapter's toggle returns the new order, which becomes sortField; index must be a valid
     * position in columnCodes. Reload then fetches page 1 with the new column and order.
     */
    private fun changeSortColumn(index: Int) {
        sortField = adapter?.toggleSortColumn(index)
        sortIndex = index
        sortColumn = columnCodes[index]
        scrollTable?.refreshHeader()
        reload()
        trackSortEvent()
    }

    /**
     * Passes the whole loaded list with the tapped row index, so the detail screen can move
     * between stocks in table order.
     */
    private fun openStockDetail(index: Int) {
        val context = context
        if (context != null) {
            val intent = IntentHelper.buildStockListIntentWithFlag(context, toStockList(portfolios), index, true)
            intent.putExtra("extra_come_from_type", getMarketCode(market))
            startActivity(intent)
        }
    }

    /**
     * Maps the market to a fixed integer sent as an intent extra; unknown markets get the same
     * value as "CN".
     */
    private fun getMarketCode(market: String): Int {
        return when (market) {
            "CN" -> 316
            "HK" -> 346
            "US" -> 335
            "GGT" -> 351
            "KCB" -> 317
            else -> 316
        }
    }

    /**
     * Keeps row order so the index from the row click points at the same stock.
     */
    private fun toStockList(list: ArrayList<OldPortFolio>): List<Stock> {
        val stocks = arrayListOf<Stock>()
        val size = list.size
        for (i in 0 until size) {
            val name = list[i].name
            val symbol = list[i].symbol
            stocks.add(Stock(name, symbol))
        }
        return stocks
    }

    private fun trackSortEvent() {
        val event = TrackEvent(2800, 61)
        event.addProperty("type", getMarketName())
        // Reports the display name of the column now sorted, found via the shared index.
        event.addProperty("name", columnNames[sortIndex])
        EventTracker.report(event)
    }

    private fun getMarketName(): String {
        return when (market) {
            "CN" -> "沪深"
            "HK" -> "港股"
            "US" -> "美股"
            "GGT" -> "沪深港通"
            "KCB" -> "科创"
            else -> ""
        }
    }


    /**
     * newInstance stores values under the same keys that readArguments reads back.
     */
    companion object {
        var marketKey = "KEY_MARKET"
        var typeKey = "KEY_TYPE"

        fun getTypeArgKey(): String {
            return typeKey
        }

        fun getMarketArgKey(): String {
            return marketKey
        }

        fun newInstance(market: String, type: String): StockTopListFragment {
            val fragment = StockTopListFragment()
            val arguments = Bundle()
            arguments.putString(getTypeArgKey(), type)
            arguments.putString(getMarketArgKey(), market)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Drops view references so callbacks that arrive after the view is gone only touch null fields
     * through the safe calls; portfolios and page survive until the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scrollTable = null
        emptyView = null
        footerShown = false
    }

}
