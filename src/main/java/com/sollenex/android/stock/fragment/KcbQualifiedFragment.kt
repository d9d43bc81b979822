/*
 * Shows a paged, pull-to-refresh table of qualified listings and opens a stock screen for a tapped
 * row. onViewCreated sets up the table and calls autoRefresh, which reaches resetAndLoad through
 * the refresh listener; load-more goes through loadNextPage. Both call requestList, which asks for
 * 60 rows of the current page, clears beanList when that page is 1 and appends the returned rows.
 * Each response ends the refresh or load-more indicator and leaves further loading enabled unless
 * an empty page came back.
 */
package com.sollenex.android.stock.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.IntentHelper
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.adapter.KcbQualifiedAdapter
import com.sollenex.android.stock.model.KCBQualifiedBean
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable
import com.sollenex.temp.BaseFragment

import java.util.ArrayList

class KcbQualifiedFragment : BaseFragment() {

    companion object {
        fun create(): KcbQualifiedFragment {
            return KcbQualifiedFragment()
        }
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private var table: RefreshableScrollTable? = null
    private var adapter: KcbQualifiedAdapter? = null

    /**
     * Rows loaded so far across all pages; row click positions index into this list.
     */
    private val beanList = ArrayList<KCBQualifiedBean>()
    /**
     * 1-based page number of the latest request; incremented by loadNextPage and rolled back when
     * a later page fails.
     */
    private var page = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        table = RefreshableScrollTable(context)
        refreshLayout = table?.smartRefreshLayout
        return table
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTable()
        refreshLayout?.autoRefresh()
    }

    private fun setupTable() {
        // The adapter is built on beanList, and the table is redrawn through notifyDataChanged
        // after each append.
        adapter = KcbQualifiedAdapter(beanList, context!!)
        table?.setTableAdapter(adapter)

        // Set ItemDecoration
        table?.addItemDecoration(
            DividerDecorations.createDivider(
                context,
                DisplayUtils.dpToPx(16f).toInt()
            )
        )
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
        table?.setRowClickListener { position ->
            if (position < beanList.size) {
                val bean = beanList[position]
                openStockDetail(bean)
            }
        }
    }

    private fun openStockDetail(bean: KCBQualifiedBean) {
        // Rows without a symbol are ignored; otherwise the symbol alone builds the intent for the
        // stock screen.
        if (bean.symbol.isNullOrEmpty()) {
            return
        }
        startActivity(
            IntentHelper.buildStockIntentByCode(
                context!!,
                bean.symbol
            )
        )
    }

    private fun loadNextPage() {
        // Incremented before the request so requestList sends the next page number and appendItems
        // sees that it is not page 1.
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
        ApiManager.getHttpClient().fetchKcbQualified(
            page,
            60,
            object : HttpCallback<ArrayList<KCBQualifiedBean>>() {
                // Here page is the returned list, shadowing the field; null leaves load-more
                // enabled, and an empty list disables it.
                override fun onSuccess(page: ArrayList<KCBQualifiedBean>?) {
                    appendItems(page)
                    updateEmptyState()
                    if (page == null) {
                        finishLoading(true)
                    } else {
                        finishLoading(!page.isEmpty())
                    }
                }

                override fun onFailure(error: SNBFClientException?) {
                    // Undoes the increment from loadNextPage so the next load-more asks for the
                    // same page again; a failed page 2 puts page back to 1. Page 1 is never
                    // decremented.
                    if (!requestFirstPage()) {
                        page--
                    }
                    updateEmptyState()
                    finishLoading(true)
                }
            }
        )
    }

    private fun appendItems(page: ArrayList<KCBQualifiedBean>?) {
        if (page == null) {
            return
        }
        // Page 1 comes from a refresh, so old rows are replaced rather than added to.
        if (requestFirstPage()) {
            beanList.clear()
        }
        beanList.addAll(page)
        table?.notifyDataChanged()
    }

    private fun finishLoading(more: Boolean) {
        // Called on every response, so both indicators are finished; more decides whether another
        // page may be loaded.
        refreshLayout?.finishLoadMore()
        refreshLayout?.finishRefresh()
        refreshLayout?.setEnableLoadMore(more)
    }

    /**
     * Runs after both success and failure so the empty view matches the rows that remain.
     */
    private fun updateEmptyState() {
        table?.setEmptyVisible(beanList.isEmpty())
    }
}
