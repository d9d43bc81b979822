/*
 * Wraps a RecyclerView inside a SmartRefreshLayout taken from an inflated layout, and exposes the
 * list setup and the refresh switches on one view. A header or footer can be given in code or
 * declared as an XML child. onFinishInflate finds such children, detaches them and registers their
 * header or footer objects, and each slot accepts only one registration. Setting `listener`
 * installs the refresh and load-more callbacks and reapplies the two enable flags. `hasMore` is
 * passed on inverted as the layout's no-more-data flag.
 */
package com.rensara.design.list

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rensara.design.R
import com.rensara.design.util.ViewInflater

class SnowballRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in init from the inflated layout, so it is ready before any setter below runs.
     */
    private lateinit var recyclerView: RecyclerView

    private lateinit var refreshLayout: SmartRefreshLayout

    var hasHeader = false
        /**
         * Readable from outside but set only by the register methods, which use it to refuse a
         * second registration.
         */
        private set

    var hasFooter = false
        private set

    init {
        ViewInflater.inflate(context, R.layout.design_view_snowball_recycler, this, true).apply {
            refreshLayout = findViewById(R.id.layout_refresh)
            recyclerView = findViewById(R.id.recycler_view)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        var headerView: BaseRefreshView? = null
        var footerView: BaseLoadMoreView? = null
        // 获取刷新相关组件
        for (i in 0..childCount) {
            // If several children share a type, the last one found wins.
            when (val child = getChildAt(i)) {
                is BaseRefreshView -> {
                    headerView = child
                }
                is BaseLoadMoreView -> {
                    footerView = child
                }
            }
        }
        if (headerView != null) {
            // Detached from this view first so it has no parent when the refresh layout takes it
            // through getView.
            removeView(headerView)
            setRefreshHeader(headerView)
        }
        if (footerView != null) {
            removeView(footerView)
            setRefreshFooter(footerView)
        }
    }

    fun setItemAnimator(animator: RecyclerView.ItemAnimator) {
        recyclerView.itemAnimator = animator
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    fun setRefreshHeader(refreshView: BaseRefreshView) {
        if (hasHeader) {
            // A second registration throws, including a call in code after an XML child has
            // already filled the slot.
            throw IllegalArgumentException("Recycler view can only have one header")
        }
        refreshLayout.setRefreshHeader(refreshView.header)
        hasHeader = true
    }

    fun setRefreshFooter(loadMoreView: BaseLoadMoreView) {
        if (hasFooter) {
            throw IllegalArgumentException("Recycler view can only have one footer")
        }
        refreshLayout.setRefreshFooter(loadMoreView.footer)
        hasFooter = true
    }

    /**
     * The setter forwards each assignment to the refresh layout; until the first assignment, the
     * refresh layout keeps its own setting.
     */
    var enableRefresh = false
        set(value) {
            field = value
            refreshLayout.setEnableRefresh(value)
        }

    var enableLoadMore = false
        set(value) {
            field = value
            refreshLayout.setEnableLoadMore(value)
        }

    /**
     * Inverted for the layout: hasMore = false calls setNoMoreData(true).
     */
    var hasMore = false
        set(value) {
            field = value
            refreshLayout.setNoMoreData(!value)
        }

    var listener: RefreshLoadListener? = null
        set(value) {
            field = value
            // Both callbacks read `listener` when they fire, so assigning null leaves them
            // installed but doing nothing.
            refreshLayout.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    listener?.onRefresh()
                }
            })
            refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    listener?.onLoadMore()
                }
            })
            // The flags stored here are reapplied after the listeners are registered, so the
            // layout ends up with these values whatever the registration changed.
            refreshLayout.setEnableRefresh(enableRefresh)
            refreshLayout.setEnableLoadMore(enableLoadMore)
        }

}
