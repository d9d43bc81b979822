/*
 * Shows the relays of one status as a list that loads ten at a time. The status comes in the
 * arguments bundle built by newInstance. onCreate reads it, and onViewCreated wires the list, the
 * adapter and the load-more listener, then fetches the first page. Each fetch sends the cursor
 * maxId kept from the last response, and that response decides whether more pages exist. reload
 * resets the cursor and the page, so the next response replaces the list instead of appending to
 * it.
 */
package com.sollenex.android.community.status.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.client.ClientCallback
import com.sollenex.android.common.widget.SNBRecyclerView
import com.sollenex.android.commonui.view.SnowBallFooter
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusRelay
import com.sollenex.android.community.status.StatusNavigation
import com.sollenex.android.community.status.comment.inner.SmoothScrollLayoutManager
import com.sollenex.android.community.status.scrollbar.IScrollBar
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.view.SNBSmartRefreshLayout
import com.sollenex.android.stockchart.util.DensityUtil
import com.sollenex.temp.BaseFragment

class RelayFragment : BaseFragment() {
    private lateinit var refreshLayout: SNBSmartRefreshLayout
    private lateinit var recyclerView: SNBRecyclerView
    private lateinit var snowBallFooter: SnowBallFooter

    private lateinit var adapter: StatusDetailRelayAdapter
    private lateinit var scrollLayoutManager: SmoothScrollLayoutManager
    private var statusId: Long = 0
    private lateinit var status: Status

    private var hasMore = false
    /**
     * Paging cursor sent with each fetch. -1 asks for the first page, and a returned nextMaxId of
     * -1 means no more pages.
     */
    private var maxId = -1L
    /**
     * Counts successful loads. A response clears the adapter first only while this is 1.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The !! expects the bundle to hold a Status under the same "status" key that
            // newInstance writes.
            status = it.getParcelable<Status>("status")!!
            statusId = status.statusId
        }

        scrollLayoutManager = SmoothScrollLayoutManager(activity, DensityUtil.dip2px(activity, 200f))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_status_detail_relay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        snowBallFooter = view.findViewById(R.id.snow_ball_footer)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        recyclerView = view.findViewById(R.id.status_detail_rv)
        recyclerView.layoutManager = scrollLayoutManager
        scrollLayoutManager.setRecyclerView(recyclerView)
        adapter = StatusDetailRelayAdapter(activity, status)
        recyclerView.adapter = adapter
        // Each pull at the bottom fetches the next page with the current maxId.
        refreshLayout.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(layout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                loadRelays()
            }
        })

        loadRelays()
    }

    private fun loadRelays() {
        ApiManager.getHttpClient().fetchStatusRelays(statusId, maxId, 10, object : ClientCallback<StatusRelay>(this) {
            override fun onResponse(relay: StatusRelay?) {
                if (null == relay) return

                // For example, if the first response has nextMaxId 42, the next pull sends 42. A
                // later nextMaxId of -1 sets hasMore false, which disables load-more and passes
                // false for the footer.
                maxId = relay.nextMaxId
                if (page == 1) adapter.clear()
                adapter.addRelays(relay)
                adapter.notifyDataSetChanged()

                hasMore = maxId != -1L
                refreshLayout.setEnableLoadMore(hasMore)
                // SmartRefreshLayout ends the load-more animation after 100 ms as a success and
                // marks no more data once the cursor has run out.
                refreshLayout.finishLoadMore(100, true, !hasMore)

                page++
                StatusNavigation.setVisibleDelayed(snowBallFooter, hasMore)
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                // On failure the animation stops at once as failed. maxId and page stay unchanged,
                // so the next pull asks for the same page again.
                refreshLayout.finishLoadMore(0, false, false)
            }
        })
    }

    fun refreshList() {
        // Can be called before the view exists, so the adapter is checked before use.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    /**
     * Needs the view to exist, because it uses recyclerView. Setting page back to 1 makes the next
     * response clear the list before adding to it.
     */
    fun reload() {
        page = 1
        maxId = -1
        recyclerView.layoutManager?.scrollToPosition(0)
        loadRelays()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.unregisterListener()
    }

    /**
     * The cast relies on the SmoothScrollLayoutManager built in onCreate also implementing the
     * scrollbar interface.
     */
    val scrollbarHost: IScrollBar.IListScrollView get() = scrollLayoutManager as IScrollBar.IListScrollView

    companion object {
        fun newInstance(status: Status): RelayFragment {
            val args = Bundle()
            args.putParcelable("status", status)
            val fragment = RelayFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
