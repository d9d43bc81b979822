/*
 * Shows a paged, pull-to-refresh table of applied listings that can be filtered by status, and
 * opens a detail screen for a tapped row. onViewCreated builds the table and calls autoRefresh,
 * whose refresh listener calls resetAndLoad; load-more calls loadNextPage instead. Both paths go
 * through requestList, which asks for 60 rows of the current page and selected status code. Rows
 * without a name are dropped from each successful page, and the rest are appended to beanList,
 * which is cleared first when the page is 1. Tapping the status header opens a popup; picking a
 * label maps it back to its code, reloads from page 1 and passes the label to the adapter.
 */
package com.sollenex.android.stock.fragment

import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.KCBF10ListDetailActivity
import com.sollenex.android.stock.adapter.KcbAppliedTableAdapter
import com.sollenex.android.stock.model.KCBAppliedBean
import com.sollenex.android.stock.view.AppliedStatusPopup
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable
import com.sollenex.temp.BaseFragment
import com.sollenex.temp.stock.Stock

import java.util.AbstractMap
import java.util.ArrayList

class KcbAppliedFragment : BaseFragment() {

    companion object {
        fun create(): KcbAppliedFragment {
            return KcbAppliedFragment()
        }
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private var table: RefreshableScrollTable? = null
    private var adapter: KcbAppliedTableAdapter? = null

    /**
     * Rows loaded so far across all pages; page 1 replaces them and later pages append. Row click
     * positions index into this list.
     */
    private val beanList = ArrayList<KCBAppliedBean>()
    /**
     * 1-based page number of the latest request; loadNextPage increments it before requesting, and
     * a failed later page rolls it back.
     */
    private var page = 1

    /**
     * Labels for the status filter; initStatusEntries makes each label's index its status code,
     * and the same array fills the popup.
     */
    private val statusNames = arrayOf(
        "全部",
        "已受理",
        "已问询",
        "通过",
        "未通过",
        "提交注册",
        "注册生效",
        "不予注册",
        "已发行",
        "中止",
        "终止"
    )
    private val statusEntries = ArrayList<Map.Entry<String, String>>()
    /**
     * Code sent with every request; "0" is paired with the first label and is the starting filter.
     */
    private var selectedStatusCode = "0"

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below statusNames and statusEntries, which it reads and fills.
     */
    init {
        initStatusEntries()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        table = RefreshableScrollTable(context)
        // The table's embedded SmartRefreshLayout is kept so loading indicators can be finished
        // and load-more toggled later.
        refreshLayout = table?.smartRefreshLayout
        return table
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTable()
        // Starts the first load through the onRefresh listener registered in setupTable, which
        // resets page to 1.
        refreshLayout?.autoRefresh()
    }

    private fun setupTable() {
        // The adapter gets the label for the current code; with the default "0" that is the first
        // entry of statusNames.
        adapter = KcbAppliedTableAdapter(
            beanList,
            statusNameForCode(selectedStatusCode),
            context!!
        )
        table?.setTableAdapter(adapter)

        // Set ItemDecoration
        table?.addItemDecoration(createDivider(DisplayUtils.dpToPx(16f).toInt()))
        // Set the header divider
        val headerDividerView = View(context, null, 0, R.style.divider_horizontal)
        table?.setDividerView(headerDividerView)
        headerDividerView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        headerDividerView.layoutParams.height = 1

        // SmartRefreshLayout loading
        refreshLayout?.setOnRefreshLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                loadNextPage()
            }

            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                resetAndLoad()
            }
        })

        // Table callback
        table?.setHeaderClickListener { position, view ->
            if (adapter != null) {
                val statusColumnIndex = adapter!!.statusColumnIndex
                // Only the status column's header opens the filter; taps on other headers do
                // nothing.
                if (position == statusColumnIndex) {
                    showStatusFilter(statusNameForCode(selectedStatusCode))
                }
            }
        }
        table?.setRowClickListener { position ->
            if (position < beanList.size) {
                val bean = beanList[position]
                openStockDetail(bean)
            }
        }
    }

    private fun openStockDetail(bean: KCBAppliedBean) {
        // A row without a symbol cannot be opened, so the tap is ignored.
        if (bean.symbol.isNullOrEmpty()) {
            return
        }
        KCBF10ListDetailActivity.start(context, toStock(bean))
    }

    private fun toStock(bean: KCBAppliedBean): Stock {
        val stock = Stock()
        stock.setSymbol(bean.symbol)
        stock.setName(bean.name)
        return stock
    }

    /**
     * Builds a 1-pixel row separator in the toolbar line color, inset by left pixels at the start;
     * 16dp on a 3x screen gives an inset of 48px.
     */
    private fun createDivider(left: Int): DividerItemDecoration {
        val cellH = 1
        val divider = ShapeDrawable(RectShape())
        divider.intrinsicHeight = cellH
        divider.paint.color = DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, context)
        val insetDivider: Drawable = InsetDrawable(divider, left, 0, 0, 0)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(insetDivider)
        return dividerItemDecoration
    }

    private fun loadNextPage() {
        // Advanced before requesting so requestList and the first-page check both see the new
        // number; onFailure undoes this.
        page++
        requestList()
    }

    private fun resetAndLoad() {
        page = 1
        requestList()
    }

    /**
     * 请求第一页
     *
     * @return 判断出是否请求第一页
     */
    private fun requestFirstPage(): Boolean {
        return page == 1
    }

    private fun requestList() {
        // Captured so the failure handler can tell whether page has moved on since this request
        // was sent.
        val requestedPage = page
        ApiManager.getHttpClient().fetchKcbApplied(
            selectedStatusCode,
            page,
            60,
            object : HttpCallback<ArrayList<KCBAppliedBean>>() {
                // Here page is the returned rows, shadowing the field. A null body leaves
                // load-more enabled, while an empty list turns it off.
                override fun onSuccess(page: ArrayList<KCBAppliedBean>?) {
                    appendItems(page)
                    updateEmptyState()
                    if (page == null) {
                        finishLoading(true)
                    } else {
                        finishLoading(!page.isEmpty())
                    }
                }

                override fun onFailure(error: SNBFClientException?) {
                    // Rolls back only a later page that is still current: if page 3 fails while
                    // page is still 3, page returns to 2 so the next load-more asks for 3 again.
                    // Page 1 is never decremented.
                    if (requestedPage > 1 && page == requestedPage) {
                        page--
                    }
                    updateEmptyState()
                    finishLoading(true)
                }
            }
        )
    }

    private fun appendItems(page: ArrayList<KCBAppliedBean>?) {
        if (page == null) {
            return
        }
        // Page 1 means a refresh or a new filter, so earlier rows are dropped before the new ones
        // are added.
        if (requestFirstPage()) {
            beanList.clear()
        }
        beanList.addAll(filterNamedBeans(page))
        table?.notifyDataChanged()
    }

    /**
     * Removes rows whose name is null or empty from the given list in place and returns that same
     * list.
     */
    private fun filterNamedBeans(page: ArrayList<KCBAppliedBean>): ArrayList<KCBAppliedBean> {
        // 过滤掉 name 为空的条目
        val iterator = page.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (TextUtils.isEmpty(bean.name)) {
                iterator.remove()
            }
        }
        return page
    }

    private fun showStatusFilter(selectedStatus: String) {
        // Declared before it is assigned so the click handler below can dismiss the popup it
        // belongs to.
        var popupWindow: AppliedStatusPopup? = null
        popupWindow = AppliedStatusPopup(
            context,
            statusNames,
            selectedStatus
        ) {
            // The chosen label is read from the clicked TextView's text, which has to match an
            // entry in statusNames to map back to a code.
            if (it is TextView) {
                val statusName: String = it.getText().toString()
                onStatusSelected(statusName)
                popupWindow?.dismiss()
            }
        }
        popupWindow.showAsDropDown(
            table?.findViewById<View>(R.id.row_first_column),
            DisplayUtils.dpToPx(10f).toInt(),
            DisplayUtils.dpToPx(2f).toInt()
        )
    }

    private fun onStatusSelected(statusName: String) {
        if (TextUtils.isEmpty(statusName)) {
            return
        }
        // The code is set before resetAndLoad so the page-1 request already uses the new filter.
        selectedStatusCode = statusCodeForName(statusName)
        resetAndLoad()
        applyFilter(statusName)
    }

    private fun applyFilter(statusName: String) {
        adapter?.selectedStatus = statusName
        table?.notifyDataChanged()
    }

    private fun finishLoading(more: Boolean) {
        // The same method ends either a refresh or a load-more, so both indicators are finished.
        refreshLayout?.finishLoadMore()
        refreshLayout?.finishRefresh()
        refreshLayout?.setEnableAutoLoadMore(more)
    }

    /**
     * Called after both success and failure so the empty view reflects whatever rows remain.
     */
    private fun updateEmptyState() {
        table?.setEmptyVisible(beanList.isEmpty())
    }

    /**
     * Pairs codes "0" through "10" with the eleven labels, in the same order.
     */
    private fun initStatusEntries() {
        statusEntries.add(AbstractMap.SimpleEntry("0", statusNames[0]))
        statusEntries.add(AbstractMap.SimpleEntry("1", statusNames[1]))
        statusEntries.add(AbstractMap.SimpleEntry("2", statusNames[2]))
        statusEntries.add(AbstractMap.SimpleEntry("3", statusNames[3]))
        statusEntries.add(AbstractMap.SimpleEntry("4", statusNames[4]))
        statusEntries.add(AbstractMap.SimpleEntry("5", statusNames[5]))
        statusEntries.add(AbstractMap.SimpleEntry("6", statusNames[6]))
        statusEntries.add(AbstractMap.SimpleEntry("7", statusNames[7]))
        statusEntries.add(AbstractMap.SimpleEntry("8", statusNames[8]))
        statusEntries.add(AbstractMap.SimpleEntry("9", statusNames[9]))
        statusEntries.add(AbstractMap.SimpleEntry("10", statusNames[10]))
    }

    private fun statusNameForCode(code: String): String {
        for (entry in statusEntries) {
            if (entry.key == code) {
                return entry.value
            }
        }
        return statusEntries[0].key
    }

    private fun statusCodeForName(name: String): String {
        for (entry in statusEntries) {
            if (entry.value == name) {
                return entry.key
            }
        }
        return statusEntries[0].value
    }
}
