/*
 * Shows a pageable, sortable table of dual-listed stock quotes for one market, fetched page by
 * page over HTTP. onCreate reads the market from the fragment arguments and builds the column keys
 * and titles before it creates the table adapter. onViewCreated wires the table and requests the
 * first page at once. Pull-to-refresh, load-more, header sorting and an empty onResume all go
 * through requestData, which uses the shared page, sortKey and sortOrder fields; its callback
 * merges rows into dataList and settles the refresh widget. Tapping a row opens the full list of
 * loaded stocks.
 */
package com.sollenex.android.stock.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.R
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.events.EventTracker
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.http.FieldNameMapper
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.StockAllTopListActivity
import com.sollenex.android.stock.adapter.StockQuoteTableAdapter
import com.sollenex.android.stock.cache.TopListManager
import com.sollenex.android.stock.model.AHStockQuote
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable
import com.sollenex.temp.BaseFragment as BaseTempFragment
import com.sollenex.temp.stock.Stock
import java.util.ArrayList

class AhTopListFragment : BaseTempFragment() {

    companion object {
        /**
         * Argument key under which newInstance stores the market; readArguments reads it back and
         * keeps the default HK when it is absent.
         */
        val marketArgKey: String = "KEY_MARKET"

        fun newInstance(market: String): AhTopListFragment {
            val fragment = AhTopListFragment()
            val bundle = Bundle()
            bundle.putString(marketArgKey, market)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var scrollTable: RefreshableScrollTable? = null
    private var adapter: StockQuoteTableAdapter? = null
    private var emptyView: View? = null
    /**
     * True while a request is in flight; onResume checks it so it does not start a second load on
     * top of a pending one.
     */
    private var loading: Boolean = false
    private var sortOrder: String? = null
    /**
     * Server field name of the sorted column, kept equal to columnKeys[sortIndex] by readArguments
     * and sendPageEvent.
     */
    private var sortKey: String = ""
    /**
     * Market code sent with each request, either hk or cn, derived from market in readArguments.
     */
    private var marketCode: String = ""

    private var viewCache: HashMap<*, *>? = null

    /**
     * Rows loaded so far across all pages, in server order; it is passed to the adapter and
     * cleared only when page 1 arrives with data.
     */
    private var dataList = ArrayList<AHStockQuote>()
    private val pageSize: Int = 50
    /**
     * 1-based page of the latest request; load-more raises it before requesting and a failed
     * request lowers it again.
     */
    private var page = 1

    private var columnTitles = ArrayList<String>()
    private var columnKeys = ArrayList<String>()
    /**
     * Index into columnKeys of the sorted column; 3 selects premium.
     */
    private var sortIndex = 3

    private var market = "HK"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before any view exists, so the columns and adapter are ready when initTable
        // hands the adapter to the table.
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
        // Reloads only when nothing has been loaded and no request is pending, for example after
        // an earlier failure left the list empty.
        if (dataList.isEmpty() && !loading) {
            reload()
        }
    }


    private fun initTable() {
        scrollTable = view?.findViewById(R.id.scroll_table)
        scrollTable?.addItemDecoration(DividerDecorations.createDivider(context, 48, 0))
        scrollTable?.setHeaderClickListener(object : ScrollableTable.HeaderClickListener {
            override fun onClick(index: Int, view: View) {
                sendPageEvent(index)
            }
        })
        scrollTable?.setRowClickListener(object : ScrollableTable.RowClickListener {
            override fun onClick(index: Int) {
                openFullList(index)
            }
        })
        scrollTable?.setTableAdapter(adapter)
        scrollTable?.getSmartRefreshLayout()?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadNextPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh restarts from page 1 and logs an event tagged with the market's
                // display name.
                reload()
                val event = TrackEvent(2800, 79)
                event.put("tab", TopListManager.getMarketName(market))
                EventTracker.track(event)
            }

        })
        emptyView = view?.findViewById(R.id.empty_view_for_list)
    }

    private fun initAdapter() {
        readArguments()
        adapter = StockQuoteTableAdapter(dataList, columnTitles, columnKeys, intArrayOf(0), sortIndex, sortOrder, market)
    }

    /**
     * GGT is treated like HK, so both use hk as the request code and the H-share name and symbol
     * when the full list is opened.
     */
    private fun isHkMarket(market: String) = market == "HK" || market == "GGT"

    private fun readArguments() {
        market = arguments?.getString(marketArgKey) ?: market
        marketCode = if (isHkMarket(market)) "hk" else "cn"
        // The order of these keys fixes the column positions: index 0 is the name, and indexes 1
        // to 3 are the two price-change columns and premium, whose titles are overridden below.
        columnKeys.add("name")
        columnKeys.add("percent_hk")
        columnKeys.add("percent_cn")
        columnKeys.add("premium")
        columnKeys.add("pe_ttm")
        columnKeys.add("current_year_percent")
        columnKeys.add("turnover_rate")
        columnKeys.add("volume")
        columnKeys.add("amount")
        columnKeys.add("percent5m") // 5分钟涨幅
        columnKeys.add("market_capital")
        columnKeys.add("pb") // 市净率
        columnKeys.add("dividend_yield") // 股息（TTM）
        columnKeys.add("volume_ratio") // 量比
        columnKeys.add("amplitude") // 振幅
        columnKeys.add("followers") // 关注人数
        columnKeys.add("main_net_inflows") // 主力净流入

        columnKeys.add("total_shares") // 总股本
        columnKeys.add("float_shares") // 流通股本

        sortIndex = 3
        sortOrder = "desc"

        // One title is mapped per key in the same order, so header index i matches both
        // columnKeys[i] and columnTitles[i].
        var len = columnKeys.size
        (0 until len)
            .mapTo(columnTitles) { FieldNameMapper.map(columnKeys[it]) }

        // These overrides must come after the mapping above, which fills every position.
        columnTitles[1] = "H股"
        columnTitles[2] = "A股"
        columnTitles[3] = "溢价(H/A)"

        // With sortIndex 3, the first request sorts by premium in descending order.
        sortKey = columnKeys[sortIndex]
    }

    private fun loadNextPage() {
        // If the request fails, onFailure steps back so the next load-more asks for the same page
        // again; for example, page 3 fails, page becomes 2, and the next load-more requests 3.
        page++
        requestData()
    }

    fun reload() {
        page = 1
        requestData()
    }

    private fun requestData() {
        loading = true
        ApiManager.getHttpClient().loadAhTopList(marketCode, sortKey, sortOrder, page, pageSize, object : HttpCallback<ArrayList<AHStockQuote>>() {
            override fun onSuccess(response: ArrayList<AHStockQuote>) {
                loading = false
                applyData(response)
                updateEmptyState()
            }

            override fun onFailure(e: SNBFClientException) {
                loading = false
                // Page 1 is never decremented, so a failed reload stays on page 1.
                if (page > 1) {
                    page--
                }
                updateEmptyState()
            }
        })
    }

    private fun applyData(data: ArrayList<AHStockQuote>) {
        // An empty page turns off load-more and returns early, so dataList and the table keep
        // their rows; any non-empty page turns load-more back on.
        scrollTable?.getSmartRefreshLayout()?.setEnableLoadMore(!data.isEmpty())
        if (data.isEmpty()) {
            return
        }

        // Page 1 replaces the rows and later pages append to them.
        if (page == 1) {
            dataList.clear()
        }
        dataList.addAll(data)
        scrollTable?.notifyDataChanged()
        if (page == 1) {
            scrollTable?.scrollToPosition(0)
        }
    }

    private fun updateEmptyState() {
        if (dataList.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
        // Both finish calls run after every success or failure, so whichever animation started the
        // request is ended.
        scrollTable?.getSmartRefreshLayout()?.finishRefresh()
        scrollTable?.getSmartRefreshLayout()?.finishLoadMore()

        var activity = activity
        // When the host is StockAllTopListActivity, its title is set up again after each response.
        if (activity is StockAllTopListActivity) {
            activity?.initCustomTitle()
        }
    }

    private fun sendPageEvent(index: Int) {
        // The adapter flips the order for this header and returns it; the new index and key then
        // drive a fresh request from page 1.
        sortOrder = adapter?.toggleSort(index)
        this.sortIndex = index
        sortKey = columnKeys[index]
        scrollTable?.scrollToPosition(0)
        reload()
        // This runs after sortIndex is updated, so the logged name is the title of the newly
        // sorted column.
        trackSortEvent()
    }

    private fun openFullList(index: Int) {
        val context = context
        if (context != null) {
            // Every loaded row is passed, not just the tapped one, with the tapped index as the
            // start position.
            val intent = IntentHelper.buildStockListIntentWithFlag(context, toStockList(dataList), index, true)
            intent.putExtra("extra_come_from_type", 351)
            startActivity(intent)
        }
    }

    private fun toStockList(quotes: ArrayList<AHStockQuote>): List<Stock> {
        val result = ArrayList<Stock>()
        val isHk = isHkMarket(market)
        val size = quotes.size
        // HK and GGT use each quote's H-share name and symbol, and other markets use the A-share
        // ones; the order of dataList is kept, so the tapped index still matches.
        if (isHk) {
            for (i in 0 until size) {
                val quote = quotes[i]
                result.add(Stock(quote.getNameHk(), quote.getSymbolHk()))
            }
        } else {
            for (i in 0 until size) {
                val quote = quotes[i]
                result.add(Stock(quote.getNameCn(), quote.getSymbolCn()))
            }
        }
        return result
    }

    private fun trackSortEvent() {
        val event = TrackEvent(2800, 61)
        event.put("type", "沪深港通")
        event.put("name", columnTitles[sortIndex])
        EventTracker.trackImmediate(event)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


}
