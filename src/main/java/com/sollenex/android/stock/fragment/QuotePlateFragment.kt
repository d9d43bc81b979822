/*
 * Builds a quote screen of one industry chart and three plate lists, stacked in a scroll view
 * under a pull-to-refresh header. onViewCreated creates the views and starts a background timer.
 * Every 15 seconds the timer posts refreshIfNeeded to the UI thread while the fragment is visible
 * and resumed, and it refreshes only during trading time. Pull-to-refresh and tab selection both
 * end in refreshData, which asks each sub-view to refresh. On the quote page the refresh header
 * also shows an advert when one is available and adapts its height and drag rates to it.
 */
package com.sollenex.android.stock.fragment

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.R
import com.sollenex.android.base.AdManager
import com.sollenex.android.base.util.ThreadUtils
import com.sollenex.temp.BaseFragment
import com.sollenex.android.commonui.view.SnowBallADHeader
import com.sollenex.android.stock.view.IndustryChartView
import com.sollenex.android.stock.view.QuoteCenterIndustryView
import com.sollenex.common.StockTypeUtils
import java.util.HashMap
import rx.Subscription
import rx.functions.Action0

class QuotePlateFragment : BaseFragment() {

    /**
     * Serves as both the initial delay and the period of the timer, so the first automatic refresh
     * comes 15 seconds after the view is created.
     */
    private val refreshIntervalSeconds: Long = 15

    private var refreshLayout: SmartRefreshLayout? = null
    //container
    private var headContainer: LinearLayout? = null
    //sub widgets
    private var scrollView: NestedScrollView? = null

    private var industryChartView: IndustryChartView? = null

    private var sectorPlateView: QuoteCenterIndustryView? = null

    private var indexPlateView: QuoteCenterIndustryView? = null

    private var areaPlateView: QuoteCenterIndustryView? = null

    /**
     * Non-null while the timer runs; startRefreshTimer checks it so it never schedules a second
     * timer.
     */
    private var refreshSubscription: Subscription? = null

    private var viewCache: HashMap<*, *>? = null


    override fun onDestroy() {
        super.onDestroy()
        // The timer is stopped only here, not in onDestroyView, so it outlives a destroyed view.
        // When the view is recreated, startRefreshTimer does nothing because the subscription is
        // still set.
        stopRefreshTimer()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quote_center_item_plate, container, false)
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        startRefreshTimer()
    }

    override fun onTabSelected() {
        scrollToTop()
        // Triggers the header in code, which reaches onRefresh and so refreshData.
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    override fun onPageChanged(pageId: String) {
        // Acts only on the quote page and only after initViews has set refreshLayout.
        if (refreshLayout != null && pageId == "quote") {
            var bizId = AdManager.getInstance().getAdKey(pageId)
            var adView = AdManager.getInstance().createAdView(bizId, getActivity())

            // The header must be a SnowBallADHeader; the nullable cast accepts only null otherwise
            // and throws for any other header type.
            var header = refreshLayout?.refreshHeader as SnowBallADHeader?
            if (adView != null) {
                header?.showAd(adView)
                // With an advert, the header takes the advert's height and triggers at a low drag
                // rate. Without one, it falls back to a height of 40 and the larger drag limits.
                setRefreshHeight(header?.getAdHeight(adView))
                refreshLayout?.setHeaderTriggerRate(0.1f)
                refreshLayout?.setHeaderMaxDragRate(1.0f)
            } else {
                header?.hideAd()
                setRefreshHeight(40f)
                refreshLayout?.setHeaderTriggerRate(1f)
                refreshLayout?.setHeaderMaxDragRate(3.0f)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun startRefreshTimer() {
        if (refreshSubscription == null) {
            val worker = ThreadUtils.backgroundWorker
            val action = object : Action0 {
                override fun call() {
                    // This runs on the background worker, so the visibility and resume checks gate
                    // it there and the refresh itself is posted to the UI thread. A null activity
                    // skips the tick.
                    if (userVisibleHint && isResumed) {
                        activity?.runOnUiThread(object : Runnable {
                            override fun run() {
                                refreshIfNeeded()
                            }
                        })
                    }
                }
            }
            refreshSubscription = worker.schedulePeriodically(action, refreshIntervalSeconds, refreshIntervalSeconds, java.util.concurrent.TimeUnit.SECONDS)
        }
    }

    private fun stopRefreshTimer() {
        refreshSubscription?.unsubscribe()
        refreshSubscription = null
    }

    private fun initViews() {

        // Requires the view returned by onCreateView; it is called only from onViewCreated.
        val rootView = view!!
        refreshLayout = rootView.findViewById<View>(R.id.smart_refresh_layout) as SmartRefreshLayout
        // Only pull-to-refresh is used, so onLoadMore below is left empty.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {}
        })

        headContainer = rootView.findViewById(R.id.head_container)
        scrollView = rootView.findViewById(R.id.scroll_view)

        val context = context
        // Without the container or a context, no sub-views are created, and every later refresh
        // call on them does nothing through the safe calls.
        if (headContainer != null && context != null) {
            industryChartView = IndustryChartView(context)
            sectorPlateView = QuoteCenterIndustryView(context, "SW2014")
            indexPlateView = QuoteCenterIndustryView(context, "0003")
            areaPlateView = QuoteCenterIndustryView(context, "AREA")
            // The order of adding sets the on-screen order: the chart first, then the three plate
            // lists.
            headContainer?.addView(industryChartView?.rootView)
            headContainer?.addView(sectorPlateView?.rootView)
            headContainer?.addView(indexPlateView?.rootView)
            headContainer?.addView(areaPlateView?.rootView)
        }
    }

    private fun refreshIfNeeded() {
        // Timer ticks outside trading time do nothing; pull-to-refresh calls refreshData directly
        // and skips this check.
        if (StockTypeUtils.isTradingTime()) {
            refreshData()
        }
    }

    private fun refreshData() {
        industryChartView?.refresh()
        refreshPlateView(sectorPlateView)
        refreshPlateView(indexPlateView)
        refreshPlateView(areaPlateView)
        // The header is closed after a fixed 1000 ms delay rather than on any result from the
        // refresh calls above.
        refreshLayout?.finishRefresh(1000)
    }

    private fun refreshPlateView(plateView: QuoteCenterIndustryView?) {
        plateView?.refresh()
    }

    fun scrollToTop() {
        scrollView?.scrollTo(0, 0)
    }

    private fun setRefreshHeight(height: Float?) {
        // A null height, for example from a null header, leaves the current header height
        // unchanged.
        height?.let {
            refreshLayout?.setHeaderHeight(height)
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
