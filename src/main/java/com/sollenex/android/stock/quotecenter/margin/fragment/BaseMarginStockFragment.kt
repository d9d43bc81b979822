/*
 * Shows a sortable, pageable list of margin-trading stocks with three clickable column headers,
 * and leaves the actual request to subclasses through loadData. onCreateView inflates the layout,
 * binds the views, reads the arguments, marks the default sort column and starts the first load.
 * Subclasses report back through onDataLoaded or onLoadFinished. The fields page, orderBy and
 * order are shared state: pull-to-refresh resets page to 1, load-more increments it, and both
 * reuse the last orderBy and order that the subclass stored. Each header keeps its sort state as
 * an Int tag that encodes both the sort column and the direction.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.R
import com.sollenex.android.base.util.DateUtils
import com.sollenex.android.common.widget.DrawableTextView
import com.sollenex.android.stock.model.MarginListData
import com.sollenex.android.stock.quotecenter.margin.MarginTradingAdapter

abstract class BaseMarginStockFragment : DeferredActionFragment() {

    private var rootView: View? = null
    private var stockLayout: RelativeLayout? = null
    protected var sellTextView: DrawableTextView? = null  //融资买入/融资净买入/两融余额
        private set
    protected var turnoverTextView: DrawableTextView? = null //占成交额/占流通市值/余额增幅
        private set

    private var gainsTextView: DrawableTextView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var adapter: MarginTradingAdapter? = null
    private var sortedTextView: DrawableTextView? = null //当前选中的排序
    private var dateListener: DateListener? = null
    /**
     * Selects one of four column sets (0 to 3) for updateTitles, initSortState and defaultOrderBy;
     * it is read once from the "type" argument.
     */
    protected var type: Int = 0
        private set

    /**
     * A nonzero value turns the list into one fixed page of that many rows, with refresh and
     * load-more disabled.
     */
    private var maxShowCount: Int = 0
    /**
     * Not a request size: it is only the multiplier in the header tag encoding (field*pageSize+1
     * for ascending, -1-field*pageSize for descending), so it must exceed 1 for the tag % pageSize
     * checks to work; the count actually requested is sizeLimit.
     */
    protected var pageSize = 10
        private set

    protected var page = 1

    /**
     * Row count sent with each request; it is replaced by maxShowCount when that value is nonzero.
     */
    protected var sizeLimit = 60
        private set

    private var sortOrders = arrayOf("asc", "desc")
    /**
     * Header tags decode to an index into this array, so the order of the entries must match the
     * indices used in setClickListeners and initSortState.
     */
    private var orderByFields = arrayOf("margin_trading_buy_amt",
            "margin_trading_buy_amt_ratio",
            "percent",
            "margin_trading_net_buy_amt",
            "margin_trading_net_buy_amt_ratio",
            "margin_trading_amt_balance",
            "margin_trading_amt_balance_ratio",
            "balance_percent")
    /**
     * Indexed by type: 0 gives field 0, 1 gives 3, 2 gives 5 and 3 gives 7, which matches the tags
     * that initSortState sets.
     */
    private var defaultOrderBy = arrayOf(orderByFields[0], orderByFields[3], orderByFields[5], orderByFields[7])

    /**
     * Written only by the subclass loadData and reused by refresh, load-more and reload to repeat
     * the last sort.
     */
    protected var orderBy: String = ""
    protected var order: String = ""

    protected var category: String = ""
        private set
    protected var indCode = ""
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_margin_trading_stock_item, container, false)
        bindViews(rootView!!)
        setClickListeners()
        return rootView
    }

    private fun bindViews(view: View) {
        stockLayout = view.findViewById(R.id.rl_stock)
        turnoverTextView = view.findViewById(R.id.tv_stock_turnover)
        sellTextView = view.findViewById(R.id.tv_stock_sell)
        gainsTextView = view.findViewById(R.id.tv_stock_gains)
        refreshLayout = view.findViewById(R.id.smart_refresh_layout)
        recyclerView = view.findViewById(R.id.listview)
        emptyView = view.findViewById(R.id.empty_view_for_all)
        emptyView?.visibility = View.GONE

        // Starts with no data; onDataLoaded fills it later through setData or appendData.
        adapter = MarginTradingAdapter(activity, null)

        arguments?.apply {
            maxShowCount = getInt("max_show_count", 0)
            type = getInt("type", 0)
            // category, indCode and band are optional arguments and are copied to the adapter only
            // when present.
            if (containsKey("category")) {
                category = getString("category")
                adapter?.category = category
            }

            if (containsKey("indCode")) {
                indCode = getString("indCode")
                adapter?.categoryCode = indCode
            }

            if (containsKey("band")) {
                adapter?.type = getBoolean("band", false)
            }
        }

        recyclerView?.adapter = adapter

        //限定最大显示条数时固定列表，不分页
        if (refreshLayout != null && maxShowCount != 0) {
            refreshLayout?.setEnableRefresh(false)
            refreshLayout?.setEnableLoadMore(false)
            recyclerView?.setHasFixedSize(true)
            recyclerView?.isNestedScrollingEnabled = false
            // The request then asks for exactly maxShowCount rows.
            sizeLimit = maxShowCount
        }

        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 1 makes onDataLoaded replace the list instead of appending to it.
                page = 1
                loadData(type, orderBy, order)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request, so onDataLoaded sees page > 1 and
                // appends.
                page++
                loadData(type, orderBy, order)
            }
        })

        // The first load uses this type's default column in descending order, which matches the
        // tag that initSortState has just set.
        page = 1
        initSortState()
        loadData(type, defaultOrderBy[type], sortOrders[1])
    }

    /**
     * Reloads from page 1 with the last sort, going through the parent's runWhenReady.
     */
    fun reload() {
        runWhenReady {
            page = 1
            loadData(type, orderBy, order)
        }
    }

    private fun setClickListeners() {
        sellTextView?.setOnClickListener {
            // Maps the header title to an orderByFields index, then scales it by pageSize because
            // handleSortClick expects a pre-scaled value; for example, 融资净买入 gives 3, which
            // becomes 30.
            var fieldIndex = 0
            when (sellTextView?.text) {
                "融资买入" -> fieldIndex = 0
                "融资净买入" -> fieldIndex = 3
                "两融余额" -> fieldIndex = 5
                "余额增幅" -> fieldIndex = 4
            }
            handleSortClick(it as DrawableTextView, fieldIndex * pageSize)
        }

        turnoverTextView?.setOnClickListener {
            var fieldIndex = 0
            // While the first header shows net buying, this header sorts by the net-buy ratio
            // (index 4), whatever its own title is.
            if (sellTextView?.text == "融资净买入") {
                fieldIndex = 4
            } else {
                when (turnoverTextView?.text) {
                    "占成交额" -> fieldIndex = 1
                    "占流通市值" -> fieldIndex = 6
                    "余额增幅" -> fieldIndex = 7
                }
            }
            handleSortClick(it as DrawableTextView, fieldIndex * pageSize)
        }

        gainsTextView?.setOnClickListener {
            // Always sorts by orderByFields[2].
            handleSortClick(it as DrawableTextView, pageSize * 2)
        }
    }

    /**
     * 初始化默认排序列的排序状态和标题
     */
    private fun initSortState() {
        // Uses the descending form -1 - index*pageSize; for example, type 1 gives -31 when
        // pageSize is 10.
        when (type) {
            0 -> {
                //融资买入额
                sellTextView?.tag = -1 - 0 * pageSize
                updateSortIcon(sellTextView)
            }
            1 -> {
                //净买入额
                sellTextView?.tag = -1 - 3 * pageSize
                updateSortIcon(sellTextView)
            }
            2 -> {
                //两融余额
                sellTextView?.tag = -1 - 5 * pageSize
                updateSortIcon(sellTextView)
            }
            3 -> {
                //余额增幅
                turnoverTextView?.tag = -1 - 7 * pageSize
                updateSortIcon(turnoverTextView)
            }
        }
        updateTitles(type)
    }

    private fun handleSortClick(textView: DrawableTextView, fieldIndex: Int) {
        // Clears the previously sorted header so that only one header shows a direction arrow.
        if (sortedTextView != null && sortedTextView !== textView) {
            sortedTextView?.tag = 0
            updateSortIcon(sortedTextView)
        }

        if (textView.tag == null) {
            textView.tag = 0
        }
        val tag = textView.tag as Int
        // A fresh header (tag 0) or an ascending one (remainder 1) switches to descending, and a
        // descending one switches to ascending; with scaled index 30 the tag goes 0, then -31,
        // then 31, then -31.
        if (tag == 0 || (tag) % pageSize == 1) {
            textView.tag = -1 - fieldIndex
        } else {
            textView.tag = fieldIndex + 1
        }

        updateSortIcon(textView)
        val tag1 = textView.tag as Int
        // Resets to page 1 so the newly sorted results replace the list.
        page = 1
        // Decoding: -31/10 = -3, and its absolute value 3 picks orderByFields[3]; -31 % 10 = -1
        // because Kotlin's remainder keeps the sign, so it picks desc, while 31 gives index 3 and
        // asc.
        loadData(type, orderByFields[Math.abs(tag1 / pageSize)], sortOrders[if (tag1 % pageSize == -1) 1 else 0])
    }

    private fun updateSortIcon(textView: DrawableTextView?) {
        if (textView == null) return

        val tag = textView.tag as Int
        val drawable: Drawable
        // Remainder 1 shows the up arrow, -1 the down arrow, and 0 (reset or unsorted) the neutral
        // arrow.
        when (tag % pageSize) {
            1 -> drawable = resources.getDrawable(R.drawable.arrow_up_sort_new)
            -1 -> drawable = resources.getDrawable(R.drawable.arrow_down_sort_new)
            else -> drawable = resources.getDrawable(R.drawable.arrow_no_sort_new)
        }
        // setCompoundDrawables draws nothing without bounds, so they are set here to the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        textView.setCompoundDrawables(null, null, drawable, null)
        // Records the last header passed in, so that the next click on a different header can
        // reset it.
        sortedTextView = textView
    }

    /**
     * Called by subclasses on success; it stops both refresh indicators and applies the titles,
     * the trade date and the rows.
     */
    fun onDataLoaded(type: Int, response: MarginListData) {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()

        updateTitles(type)

        if (dateListener != null) {
            // The response's tdDate is formatted as yyyy-MM-dd and only reaches a listener that
            // was set through setDateListener.
            val s = DateUtils.formatTime(response.tdDate, "yyyy-MM-dd")
            dateListener?.onDateChanged(s)
        }

        if (page == 1) {
            adapter?.setData(type, response.items)
        } else {
            adapter?.appendData(type, response.items)
        }
        updateEmptyView()
    }

    /**
     * The click listeners compare against these exact strings, so any change here must also be
     * made in setClickListeners.
     */
    private fun updateTitles(type: Int) {
        when (type) {
            0 -> {
                sellTextView?.text = "融资买入"
                turnoverTextView?.text = "占成交额"
            }
            1 -> {
                sellTextView?.text = "融资净买入"
                turnoverTextView?.text = "占成交额"
            }
            2 -> {
                sellTextView?.text = "两融余额"
                turnoverTextView?.text = "占流通市值"
            }
            3 -> {
                sellTextView?.text = "两融余额"
                turnoverTextView?.text = "余额增幅"
            }
        }
    }

    fun onLoadFinished() {
        //停止刷新并更新空视图
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
        updateEmptyView()
    }

    private fun updateEmptyView() {
        emptyView?.apply {
            // Counts as empty when the adapter has null or zero entries.
            val visible = adapter?.entries == null || adapter?.entries?.size == 0
            if (visible) {
                // The header row is centred vertically only when its params are FrameLayout
                // params; the empty view's visibility is toggled either way.
                if (stockLayout != null && stockLayout!!.layoutParams is FrameLayout.LayoutParams) {
                    val layoutParams = stockLayout!!.layoutParams as FrameLayout.LayoutParams
                    layoutParams.gravity = Gravity.CENTER_VERTICAL
                    stockLayout!!.layoutParams = layoutParams
                }
            } else {
                if (stockLayout != null && stockLayout!!.layoutParams is FrameLayout.LayoutParams) {
                    val layoutParams = stockLayout!!.layoutParams as FrameLayout.LayoutParams
                    layoutParams.gravity = Gravity.NO_GRAVITY
                    stockLayout!!.layoutParams = layoutParams
                }
            }
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setDateListener(linistener: DateListener) {
        dateListener = linistener
    }

    /**
     * Implementations should store orderBy and order in the fields, request the current page with
     * sizeLimit rows, and finish by calling onDataLoaded or onLoadFinished, or the refresh
     * indicators keep spinning.
     */
    abstract fun loadData(type: Int, orderBy: String, order: String)

    interface DateListener {
        fun onDateChanged(date: String)
    }

    companion object
}
