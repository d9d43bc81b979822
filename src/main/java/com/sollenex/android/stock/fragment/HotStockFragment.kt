/*
 * Shows three fixed hot-stock rankings as expandable groups with pull-to-refresh. The group titles
 * are built first and also serve as the keys of portfoliosByTitle, so the adapter, the requests
 * and the cache all share them. The views are then wired up and the three ranking requests go out
 * together. Each answer, success or error, bumps a counter, and once all three have answered, the
 * list redraws and the refresh ends. Expanded states are kept in AppPreferences per group position
 * and restored when the titles are set up.
 */
package com.sollenex.android.stock.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sollenex.android.R
import com.sollenex.android.base.AdManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.preferences.AppPreferences
import com.sollenex.temp.BaseFragment
import com.sollenex.android.commonui.view.SnowBallADHeader
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.adapter.HotStockRankAdapter
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.android.stock.view.ExpandableGroupAdapter

class HotStockFragment : BaseFragment() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: HotStockRankAdapter? = null
    /**
     * Answers received in the current round; requestHotLists resets it and checkAllLoaded compares
     * it with titles.size.
     */
    private var loadedCount : Int = 0
    private var titles: ArrayList<String> = ArrayList()
    /**
     * Ranking rows for each title; a title missing here has not yet had a non-empty answer.
     */
    private var portfoliosByTitle: HashMap<String, ArrayList<OldPortFolio>> =
            HashMap<String, ArrayList<OldPortFolio>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_quote_center_item_others, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitles()
        initViews()
        requestHotLists()
    }

    private fun initTitles() {
        titles.clear()
        // The order matters: requestHotLists pairs titles[0], titles[1] and titles[2] with the
        // hot_1h, hot_24h and dj rankings.
        titles.add("1小时最热")
        titles.add("24小时最热")
        titles.add("星云专区")
        // The adapter is created here, before initViews attaches it, and restoreCheckedStates
        // needs it to exist.
        adapter = HotStockRankAdapter(titles, portfoliosByTitle)
        restoreCheckedStates()
    }

    private fun restoreCheckedStates() {
        val list = ArrayList<Boolean>()
        for (i in 0 until titles.size) {
            // Unless a state was saved, only the first list starts expanded, giving [true, false,
            // false] on first run.
            var default = i == 0
            list.add(AppPreferences.getBoolean(buildStorageKey(i), default))
        }
        adapter?.setExpandedStates(list)
        // Each toggle is written back at once under the same key that the loop above reads.
        adapter?.setToggleListener(object : ExpandableGroupAdapter.GroupToggleListener {
            override fun onGroupExpanded(position: Int) {
                saveGroupState(position, true)
            }

            override fun onGroupCollapsed(position: Int) {
                saveGroupState(position, false)
            }
        })
    }

    private fun saveGroupState(position: Int, status: Boolean) {
        AppPreferences.putBoolean(buildStorageKey(position), status)
    }

    private fun buildStorageKey(pos: Int): String {
        // The fixed first argument 100, together with the position, gives each of the three groups
        // its own key.
        return AppPreferences.buildPagePosKey(100, pos)
    }

    private fun initViews() {
        setActivityTitle("星云热股")

        refreshLayout = view?.findViewById(R.id.smart_refresh_layout)
        recyclerView = view?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.addItemDecoration(DividerDecorations.createDivider(context))
        recyclerView?.adapter = adapter
        // Zero durations make the list redraw without item animations.
        recyclerView?.itemAnimator?.addDuration = 0
        recyclerView?.itemAnimator?.changeDuration = 0
        recyclerView?.itemAnimator?.moveDuration = 0
        recyclerView?.itemAnimator?.removeDuration = 0

        refreshLayout?.setEnableLoadMore(false)
        val onRefreshListener = object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }
        }
        refreshLayout?.setOnRefreshListener(onRefreshListener)
    }

    private fun loadData() {
        requestHotLists()
    }

    private fun requestHotLists() {
        // Reset before all three requests go out, so each refresh counts its own three answers.
        loadedCount = 0
        requestHotList("hot_1h", "value", titles[0])
        requestHotList("hot_24h", "value", titles[1])
        requestHotList("dj", "percent", titles[2])
    }

    private fun requestHotList(key: String, sortColumn: String, title: String) {
        // Every list asks for the CN market's first page of 5 rows, sorted in descending order by
        // the given column: the hot lists by value and the dj list by percent.
        ApiManager.getHttpClient().fetchStockRank(key, "CN", null, sortColumn, "desc", 1, 5,
                object : HttpCallback<ArrayList<OldPortFolio>>() {
                    override fun onErrorResponse(exception: SNBFClientException) {
                        // Errors show nothing and only count as an answer, so the refresh still
                        // ends and that list keeps its earlier rows.
                        checkAllLoaded()
                    }

                    override fun onResponse(result: ArrayList<OldPortFolio>) {
                        cachePortfolios(result, title)
                        checkAllLoaded()
                    }
                })
    }

    private fun cachePortfolios(list: ArrayList<OldPortFolio>, title: String) {
        // An empty answer is not stored, so that title keeps its earlier rows.
        if (list.isNullOrEmpty()) {
            return
        }

        portfoliosByTitle.put(title, list)
    }

    // Finishes the refresh once every requested list has answered.
    private fun checkAllLoaded() {
        loadedCount++
        if (loadedCount >= titles.size) {
            adapter?.notifyDataSetChanged()
            refreshLayout?.finishRefresh()
        }
    }

    override fun updateAdHeader(pageId: String) {
        // Acts only for the quote page and only once initViews has found the refresh layout.
        if (refreshLayout != null && pageId == "quote") {
            val adId = AdManager.getInstance().getAdKey(pageId)
            val advertisement = AdManager.getInstance().createAdView(adId, activity)

            // This local shadows the field: it is the header cast to SnowBallADHeader, while
            // this.refreshLayout is the layout.
            val refreshLayout = refreshLayout?.refreshHeader as SnowBallADHeader?
            if (advertisement != null) {
                refreshLayout?.showAd(advertisement)
                setHeaderHeight(refreshLayout?.getAdHeight(advertisement))
                this.refreshLayout?.setHeaderTriggerRate(0.1f)
                this.refreshLayout?.setHeaderMaxDragRate(1.0f)
            } else {
                refreshLayout?.hideAd()
                setHeaderHeight(40.0f)
                this.refreshLayout?.setHeaderTriggerRate(1.0f)
                this.refreshLayout?.setHeaderMaxDragRate(3.0f)
            }
        }
    }

    private fun setHeaderHeight(showHeight: Float?) {
        // A null height, as when there is no header, leaves the current height unchanged.
        showHeight?.let { refreshLayout?.setHeaderHeight(showHeight) }
    }
}
