/*
 * Shows one quote-center page of four expandable ranking groups, either bond lists or OC stock
 * lists, chosen by the "listType" argument. On view creation it builds the titles and adapter and
 * restores each group's expanded state from AppPreferences. It then wires the views, sends one
 * request per title and, for OC only, starts a one-second timer that refreshes the index header.
 * Replies go into dataMap, which the adapter was built with, and the adapter is notified only
 * after the fourth reply of the current round, which also ends pull-to-refresh. Pull-to-refresh
 * reloads everything, and onPageUpdate resizes the refresh header around an optional ad.
 */
package com.sollenex.android.stock.fragment

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollenex.android.R
import com.sollenex.android.base.AdManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.preferences.AppPreferences
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.ThreadUtils
import com.sollenex.temp.BaseFragment
import com.sollenex.android.commonui.view.SnowBallADHeader
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.adapter.RankExpandableAdapter
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.android.stock.view.ExpandableGroupAdapter
import com.sollenex.android.stock.view.QuoteCenterMarketIndexView
import com.sollenex.common.StockTypeUtils
import rx.Subscription
import rx.functions.Action0
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class QuoteCenterListFragment : BaseFragment() {

    companion object {
        /**
         * Stores listType in the arguments, where setupAdapter reads it back and falls back to
         * "LIST_TYPE_BOND" when it is missing.
         */
        fun newInstance(listType: String): QuoteCenterListFragment {
            val fragment = QuoteCenterListFragment()
            val args = Bundle()
            args.putString("listType", listType)
            fragment.arguments = args
            return fragment
        }
    }

    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var recyclerView: RecyclerView? = null

    private var adapter: RankExpandableAdapter? = null
    private var indexHeader: QuoteCenterMarketIndexView? = null
    
    /**
     * Number of replies received in the current round. onLoadFinished updates the UI once this
     * reaches four.
     */
    private var loadedCount = 0
    /**
     * Incremented by each loadAllTabs. Every request keeps the value it started with, so replies
     * from a superseded round can be told apart and dropped.
     */
    private var loadRound = 0
    private var refreshSubscription: Subscription? = null
    
    private var listType: String = "LIST_TYPE_BOND"
    private var titleList: ArrayList<String> = arrayListOf()
    // Data per title
    private var dataMap: HashMap<String, ArrayList<OldPortFolio>> = HashMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_center_item_bond_oc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // setupAdapter sets listType and creates the adapter, so it must run before initViews,
        // which attaches the adapter and decides on the index header from listType.
        setupAdapter()
        
        initViews()
        loadAllTabs()
        startTimer()
    }
    
    private fun setupAdapter() {
        // Any other value leaves titleList empty, so loadAllTabs sends no requests.
        val type = arguments?.getString("listType") ?: "LIST_TYPE_BOND"
        listType = type
        titleList.clear()
        
        if (type == "LIST_TYPE_BOND") {
            titleList.add("逆回购")
            titleList.add("可转债")
            titleList.add("国债")
            titleList.add("企债")
        } else if (type == "LIST_TYPE_OC") {
            titleList.add("做市股票涨幅榜")
            titleList.add("做市股票跌幅榜")
            titleList.add("协议股票涨幅榜")
            titleList.add("协议股票跌幅榜")
        }
        
        val sectionTitleResId = if (type == "LIST_TYPE_BOND") R.string.quote_center_tab_title_bond else R.string.quote_center_tab_title_oc
        // The adapter is given titleList and dataMap. putList later writes into dataMap, and
        // onLoadFinished only asks the adapter to redraw.
        adapter = RankExpandableAdapter(titleList, dataMap, getString(sectionTitleResId))
        
        setupTabs()
    }

    private fun setupTabs() {
        // Stored expanded state per group; the first group defaults to true
        val states = ArrayList<Boolean>()
        // Reads the stored state of groups 0 to 3. With nothing stored, only group 0 starts
        // expanded.
        for (i in 0..3) {
            val isFirst = i == 0
            val expanded = AppPreferences.getBoolean(getTabCode(i), isFirst)
            states.add(expanded)
        }
        adapter?.setExpandedStates(states)
        
        // Each toggle is saved under the same key read above, so the expanded state survives the
        // view being recreated.
        adapter?.setToggleListener(object : ExpandableGroupAdapter.GroupToggleListener {
            override fun onGroupCollapsed(position: Int) {
                setTabChecked(position, false)
            }
            override fun onGroupExpanded(position: Int) {
                setTabChecked(position, true)
            }
        })
    }

    private fun setTabChecked(position: Int, expanded: Boolean) {
        // Save state
        val code = getTabCode(position)
        AppPreferences.putBoolean(code, expanded)
    }
    
    private fun getTabCode(position: Int): String {
        // 5 is the bond list type, 9 the OC list type
        return if (listType == "LIST_TYPE_BOND") {
            AppPreferences.buildPagePosKey(5, position)
        } else {
            AppPreferences.buildPagePosKey(9, position)
        }
    }
    
    private fun setupIndexHeader() {
        val ctx = context ?: return
        // Only the OC list gets an index header. For bonds indexHeader stays null, so the refresh
        // calls on it do nothing.
        if (listType == "LIST_TYPE_OC") {
             val symbols = QuoteCenterMarketIndexView.ocSymbols
             indexHeader = QuoteCenterMarketIndexView(ctx, symbols, "CN")
             // Index 0 puts the header above the app bar's existing children, and the spacer then
             // takes index 1 directly below it.
             indexHeader?.let { appBarLayout?.addView(it.rootView, 0) }
             
             // Spacer below the index header
             val spacing = DisplayUtils.dp2px(10f).toInt()
             val spacer = View(ctx)
             val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacing)
             appBarLayout?.addView(spacer, 1, params) // Insert at 1 (after index header)
        }
    }

    private fun initViews() {
        smartRefreshLayout = view?.findViewById(R.id.smart_refresh_layout)
        appBarLayout = view?.findViewById(R.id.appBarLayout)
        
        setupIndexHeader()
        
        recyclerView = view?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.addItemDecoration(DividerDecorations.createDivider(context))
        recyclerView?.adapter = adapter
        // Zero durations make the redraws from notifyDataSetChanged appear at once, without
        // animating rows.
        if (recyclerView?.itemAnimator != null) {
             recyclerView?.itemAnimator?.addDuration = 0
             recyclerView?.itemAnimator?.changeDuration = 0
             recyclerView?.itemAnimator?.moveDuration = 0
             recyclerView?.itemAnimator?.removeDuration = 0
        }
        
        smartRefreshLayout?.setEnableLoadMore(false)
        
        // Pull-to-refresh reloads the header and all lists. The spinner is stopped later in
        // onLoadFinished, not here.
        smartRefreshLayout?.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            refreshAll()
        })
    }
    
    private fun startTimer() {
        if (listType == "LIST_TYPE_OC") {
            // Returns early if a periodic task is still active, so calling this again never stacks
            // a second timer.
            if (refreshSubscription != null && !refreshSubscription!!.isUnsubscribed()) {
                return
            }
            refreshSubscription = ThreadUtils.BackgroundScheduler.schedulePeriodically(Action0 {
                // Ticks run on a background scheduler. They skip work while the page is hidden or
                // not resumed, and post the header refresh to the UI thread.
                if (userVisibleHint && isResumed) {
                    activity?.runOnUiThread(Runnable {
                        refreshIndexHeader()
                    })
                }
            }, 1, 1, TimeUnit.SECONDS)
            addSubscription(refreshSubscription)
        }
    }
    
    private fun refreshIndexHeader() {
        if (StockTypeUtils.isSupported()) {
            indexHeader?.refresh()
        }
    }
    
    override fun scrollToTopAndRefresh() {
        // Expands the app bar and scrolls the list to the top before auto-refresh starts, so the
        // refresh header is in view.
        resetHeaderOffset()
        scrollToTop()
        smartRefreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }
    
    private fun refreshAll() {
        indexHeader?.refresh()
        loadAllTabs()
    }

    private fun loadAllTabs() {
        // The count restarts on every refresh. Replies still pending from an earlier round are
        // ignored.
        loadedCount = 0
        // For example, if a round-3 reply arrives after a pull has started round 4, it carries
        // round 3, which does not equal 4, and is ignored.
        loadRound++
        // One request per title; onLoadFinished counts the replies
        for (title in titleList) {
            when (title) {
                "逆回购" -> loadList("repurchase", "name", "asc", title)
                "可转债" -> loadList("convert", "percent", "desc", title)
                "国债" -> loadList("national", "percent", "desc", title)
                "企债" -> loadList("corp", "percent", "desc", title)
                "做市股票涨幅榜" -> loadList("xsbin", "percent", "desc", title)
                "做市股票跌幅榜" -> loadList("xsbin", "percent", "asc", title)
                "协议股票涨幅榜" -> loadList("xsbno", "percent", "desc", title)
                "协议股票跌幅榜" -> loadList("xsbno", "percent", "asc", title)
            }
        }
    }

    private fun loadList(type: String, order: String, direction: String, title: String) {
        // Captures the round at request time so that both callbacks can compare it with loadRound
        // when the reply arrives.
        val round = loadRound
        // Asks for page 1 with 5 rows of the given type in the "CN" market, sorted by order and
        // direction. The title becomes the dataMap key.
        ApiManager.getHttpClient().fetchList(
            type, "CN", null, order, direction, 1, 5, 
            object : HttpCallback<ArrayList<OldPortFolio>>() {
                override fun onSuccess(response: ArrayList<OldPortFolio>) {
                    if (round != loadRound) return
                    putList(response, title)
                    onLoadFinished()
                }
                override fun onFailure(exception: SNBFClientException) {
                    if (round != loadRound) return
                    onLoadFinished()
                }
            }
        )
    }
    
    private fun putList(list: ArrayList<OldPortFolio>, title: String) {
        // An empty reply keeps the list the title already had, just as a failure does.
        if (list.isEmpty()) return
        dataMap[title] = list
        // Don't notify yet, wait for all loaded
    }
    
    private fun onLoadFinished() {
        // Successes and failures both count, so the redraw happens once every title has answered
        // in some way, with the fourth reply as the trigger.
        loadedCount++
        if (loadedCount >= 4) {
            // All loaded, update UI
            adapter?.notifyDataSetChanged()
            smartRefreshLayout?.finishRefresh()
        }
    }
    
    private fun resetHeaderOffset() {
        val layoutParams = appBarLayout?.layoutParams
        // Acts only when the app bar sits in a CoordinatorLayout with an AppBarLayout.Behavior;
        // otherwise the offset is left as it is.
        if (layoutParams is CoordinatorLayout.LayoutParams) {
            val behavior = layoutParams.behavior
            if (behavior is AppBarLayout.Behavior) {
                // A collapsed offset of -120 is set to 0.
                behavior.setTopAndBottomOffset(0)
            }
        }
    }
    
    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }
    
    override fun onPageUpdate(pageId: String) {
        // Runs only for the "quote" page and only once the views have been found.
        if (smartRefreshLayout != null && pageId == "quote") {
            // Ad loading logic
            val slotId = AdManager.getInstance().getAdKey(pageId)
            val adView = AdManager.getInstance().createAdView(slotId, activity)
            
            val adHeader = smartRefreshLayout?.refreshHeader as SnowBallADHeader?
            if (adView != null) {
                adHeader?.showAd(adView)
                val height = adHeader?.getAdHeight(adView)
                setHeaderOffset(height)
                smartRefreshLayout?.setHeaderTriggerRate(0.1f)
                smartRefreshLayout?.setHeaderMaxDragRate(1.0f)
            } else {
                adHeader?.hideAd()
                setHeaderOffset(40f)
                smartRefreshLayout?.setHeaderTriggerRate(1.0f)
                smartRefreshLayout?.setHeaderMaxDragRate(3.0f)
            }
        }
    }
    
    private fun setHeaderOffset(offset: Float?) {
        // A null offset, for example when there is no ad header, leaves the header height
        // unchanged.
        if (offset != null) {
            smartRefreshLayout?.setHeaderHeight(offset)
        }
    }
    
    private var viewCache: HashMap<*, *>? = null
    /**
     * Empties viewCache if it exists. onDestroyView calls this after the base teardown.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
