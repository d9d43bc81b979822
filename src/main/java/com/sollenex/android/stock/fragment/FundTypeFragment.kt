/*
 * Shows the fund groups of one fund category as an expandable list with pull-to-refresh. After the
 * view is created, the adapter is built over the shared fundTypes list and fundPortfolios map,
 * then the views are wired up, then data loads. One request fetches the groups for fundTypeId, and
 * each group then makes its own portfolio request. Answers fill fundPortfolios keyed by group, and
 * a counter ends the refresh once every group has answered. Each group's expanded or collapsed
 * state is saved in AppPreferences under a per-position key and restored whenever the group list
 * is replaced.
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
import com.rensara.framework.log.debug.Logger
import com.sollenex.android.R
import com.sollenex.android.base.AdManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.preferences.AppPreferences
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.temp.BaseFragment
import com.sollenex.android.commonui.view.SnowBallADHeader
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.adapter.FundPortfolioAdapter
import com.sollenex.android.stock.model.FundType
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.android.stock.view.ExpandableGroupAdapter

class FundTypeFragment : BaseFragment() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Built once in initAdapter from fundTypes and fundPortfolios; those collections are only
     * changed in place, never reassigned, and the list is told about changes through
     * notifyDataSetChanged.
     */
    private var adapter: FundPortfolioAdapter? = null

    /**
     * Number of portfolio requests answered, success or error, since the group list was last
     * replaced; checkAllLoaded compares it with fundTypes.size.
     */
    private var loadedCount : Int = 0
    private var fundTypes: ArrayList<FundType> = ArrayList()
    /**
     * Portfolio rows for each group, keyed by the FundType object; a group whose latest answer was
     * empty keeps its earlier rows.
     */
    private var fundPortfolios: HashMap<FundType, ArrayList<OldPortFolio>> = HashMap<FundType, ArrayList<OldPortFolio>>()

    /**
     * Category requested from the server; it stays 1 until initAdapter reads the fragment
     * argument, and it also picks the storage key prefix and the portfolio page size.
     */
    private var fundTypeId: Int = 1

    companion object {
        /**
         * Passes the category in the arguments bundle, which Android keeps when it recreates the
         * fragment.
         */
        fun newInstance(typeId: Int): FundTypeFragment {
            val fragment =FundTypeFragment()
            val bundle = Bundle()
            bundle.putInt("fundTypeId", typeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_quote_center_item_others, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initViews attaches the adapter built here, and loadData's answers are
        // shown through it.
        initAdapter()
        initViews()
        loadData()
    }

    private fun initAdapter() {
        // Without arguments the category falls back to 1.
        fundTypeId = if (arguments != null) arguments!!.getInt("fundTypeId") else 1
        adapter = FundPortfolioAdapter(fundTypes, fundPortfolios, fundTypeId)
        adapter?.setToggleListener(GroupLogger())
        adapter?.setToggleListener(object : ExpandableGroupAdapter.GroupToggleListener {
            override fun onGroupExpanded(position: Int) {
                saveGroupState(position, true)
            }

            override fun onGroupCollapsed(position: Int) {
                saveGroupState(position, false)
            }
        })
    }

    private fun restoreCheckedStates() {
        val list = ArrayList<Boolean>()
        for (i in 0 until fundTypes.size) {
            // With nothing saved, only the first group starts expanded, so three groups give
            // [true, false, false].
            val `default` = i == 0
            list.add(AppPreferences.getBoolean(buildStorageKey(i), `default`))
        }
        adapter?.setExpandedStates(list)
    }

    private fun saveGroupState(position: Int, status: Boolean) {
        AppPreferences.putBoolean(buildStorageKey(position), status)
    }

    /**
     * Category 1 appends the number 4 to the fund tab title string, and any other category appends
     * 10 to the global tab title string; formatPagePosKey combines that text with the group
     * position, so each position has its own saved state per prefix.
     */
    private fun buildStorageKey(pos: Int): String {
        val key: String
        if (fundTypeId == 1) {
            key = AppPreferences.formatPagePosKey(getString(R.string.quote_center_tab_title_fund) + 4, pos)
        } else {
            key = AppPreferences.formatPagePosKey(getString(R.string.quote_center_tab_title_global) + 10, pos)
        }
        return key
    }

    private fun initViews() {
        refreshLayout = view?.findViewById(R.id.smart_refresh_layout)
        recyclerView = view?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.addItemDecoration(DividerDecorations.createDivider(context))
        recyclerView?.adapter = adapter

        // Zero durations make item changes, including those from notifyDataSetChanged, show at
        // once without animation.
        recyclerView?.itemAnimator?.addDuration = 0
        recyclerView?.itemAnimator?.changeDuration = 0
        recyclerView?.itemAnimator?.moveDuration = 0
        recyclerView?.itemAnimator?.removeDuration = 0

        // Only pull-down refresh is used, and each refresh reloads the groups and all of their
        // portfolios.
        refreshLayout?.setEnableLoadMore(false)
        val onRefreshListener = object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }
        }
        refreshLayout?.setOnRefreshListener(onRefreshListener)
    }

    override fun scrollToTopAndRefresh() {
        scrollToTop()
        // With animationOnly false, autoRefresh fires the refresh listener set in initViews, so
        // this call both shows the header and reloads data.
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    private fun loadData() {
        requestFundTypes()
    }

    private fun requestFundTypes() {
        ApiManager.getHttpClient().getFundApi().fetchFundTypes(fundTypeId, object : HttpCallback<List<FundType>>() {
            override fun onErrorResponse(exception: SNBFClientException?) {
                refreshLayout?.finishRefresh()
            }

            override fun onResponse(result: List<FundType>?) {
                // This also drops a null result. Errors only end the refresh, so the groups keep
                // their previous content.
                if (result is List<*>) {
                    handleFundTypes(result)
                }
            }
        })
    }

    private fun handleFundTypes(types:List<FundType>) {
        // An empty group list changes nothing, so the groups on screen stay as they were.
        if (!types.isNullOrEmpty()) {
            fundTypes.clear()
            fundTypes.addAll(types)
            // States are restored after the list is replaced because one flag is read for each
            // position of the new list.
            restoreCheckedStates()
            // Reset before the requests go out so that checkAllLoaded counts only the answers to
            // this round.
            loadedCount = 0

            for (type in fundTypes) {
                // Category 4 asks for 20 rows per group and other categories ask for 5, always
                // from the first page.
                if (fundTypeId == 4) {
                    requestPortfolios(type, 1, 20)
                } else {
                    requestPortfolios(type, 1, 5)
                }
            }
        }
    }

    private fun requestPortfolios(type: FundType?, page: Int, pageSize: Int) {
        // A null type makes no request, and checkAllLoaded never counts it.
        type ?: return
        // Rows come sorted by the percent column in descending order.
        ApiManager.getHttpClient().fetchFundPortfolios(type.parentType, type.type, "percent", "desc", page, pageSize,
                object : HttpCallback<ArrayList<OldPortFolio>>() {
                    override fun onErrorResponse(exception: SNBFClientException) {
                        ToastUtils.showError(exception)
                        // An error still counts as an answer, so one failing group does not stop
                        // the others from completing the round.
                        checkAllLoaded()
                    }

                    override fun onResponse(result: ArrayList<OldPortFolio>) {
                        cachePortfolios(result, type)
                        checkAllLoaded()
                    }
        })
    }

    // Finishes the refresh once every requested group has answered.
    private fun checkAllLoaded() {
        loadedCount++
        if (loadedCount >= fundTypes.size) {
            adapter?.notifyDataSetChanged()
            refreshLayout?.finishRefresh()
        }
    }

    private fun cachePortfolios(list: ArrayList<OldPortFolio>, type: FundType) {
        // Empty answers are not stored, so that group keeps whatever rows it had.
        if (list.isNullOrEmpty()) {
            return
        }

        fundPortfolios.put(type, list)
    }

    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    override fun updateAdHeader(pageId: String) {
        // Acts only for the quote page and only after initViews has found the refresh layout.
        if (refreshLayout != null && pageId == "quote") {
            val adId = AdManager.getInstance().getAdKey(pageId)
            val advertisement = AdManager.getInstance().createAdView(adId, activity)

            // This local shadows the field: it is the refresh header cast to SnowBallADHeader,
            // while this.refreshLayout is the layout itself.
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


    // Logs group expand and collapse events.
    class GroupLogger : ExpandableGroupAdapter.GroupToggleListener {
        override fun onGroupExpanded(position: Int) {
            Logger.d("dev onGroupExpand($position)")
        }

        override fun onGroupCollapsed(position: Int) {
            Logger.d("dev onGroupCollapse($position)")
        }
    }
}
