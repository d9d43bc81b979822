/*
 * Shows a paged, refreshable list of portfolios for the fund type passed in the fragment
 * arguments, sorted by percent in descending order. onViewCreated reads the arguments, builds the
 * list, and sends the first request, in that order. The adapter shares the portfolios list, so
 * each response changes that list in place and then notifies the adapter. Pull-to-refresh resets
 * page to 1 and load-more adds one, so every request reads page at the moment it is sent. A failed
 * load-more rolls page back so that the next load-more asks for the same page again.
 */
package com.sollenex.android.stock.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.temp.BaseFragment
import com.sollenex.android.common.SingleFragmentActivity
import com.sollenex.android.common.search.USearchActivity
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.adapter.PortFolioSimpleAdapter
import com.sollenex.android.stock.model.FundType
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.ui.DividerDecorations

class FundPortfolioFragment : BaseFragment() {

    private var contentContainer: LinearLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    private var adapter: PortFolioSimpleAdapter? = null

    private var fundType: FundType? = null

    /**
     * Owned by this fragment and shared with the adapter; it is only cleared and appended to,
     * never replaced, so the adapter always sees the current rows.
     */
    private val portfolios = ArrayList<OldPortFolio>()
    /**
     * Also used in applyResults as the full-page test that decides whether load-more stays
     * enabled.
     */
    private val pageSize = 50
    /**
     * Page numbers start at 1; page is changed before a request is sent and may be rolled back
     * when the request fails.
     */
    private var page = 1

    companion object Launcher {
        /**
         * Stores fundType under "FUND_TYPE", the key that loadArguments reads;
         * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start the screen.
         */
        fun start(context: Context, fundType: FundType) {

            val b = Bundle()
            b.putParcelable("FUND_TYPE", fundType)

            val intent = SingleFragmentActivity.createIntent(context, FundPortfolioFragment::class.java, b)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_center_detail_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loadArguments must run first because it creates the adapter that setupList attaches, and
        // setupList must run before the request so refreshLayout is set when the callback calls
        // finishRefreshing.
        loadArguments()
        setupList()
        requestPortfolios()
    }

    private fun loadArguments() {

        fundType = arguments?.getParcelable<FundType?>("FUND_TYPE")

        // When the argument is missing, fundType is null and the adapter receives a null type
        // name.
        adapter = PortFolioSimpleAdapter(portfolios, fundType?.typeName)
    }

    private fun setupActionBar() {

        getSafeActionBar().hide()

        // With a null fundType, String.format prints "Acme-null".
        view?.findViewById<TextView>(R.id.action_title)?.text = String.format("Acme-%s", fundType?.typeName)

        view?.findViewById<ImageView>(R.id.action_icon)?.setOnClickListener {
            openSearch()
        }

        view?.findViewById<View>(R.id.action_back)?.setOnClickListener {
            activity?.finish()
        }
    }

    private fun setupList() {

        setupActionBar()

        contentContainer = view?.findViewById(R.id.content_container)
        refreshLayout = view?.findViewById(R.id.smart_refresh_layout)
        recyclerView = view?.findViewById(R.id.recycler_view)

        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.addItemDecoration(DividerDecorations.createDivider(context))
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                resetAndLoad()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadNextPage()
            }

        })
    }

    private fun resetAndLoad() {
        page = 1
        requestPortfolios()
    }

    private fun loadNextPage() {
        page += 1
        requestPortfolios()
    }

    private fun requestPortfolios() {

        val fund = fundType ?: return
        // Keeps the page this request was sent for, so the error handler can compare it with the
        // current page.
        val requestedPage = page

        ApiManager.getHttpClient()
                .getFundPortfolioList(fund.parentType, fund.type, "percent", "desc", page, pageSize, object : HttpCallback<ArrayList<OldPortFolio>>() {
                    override fun onResponse(result: ArrayList<OldPortFolio>) {
                        applyResults(result)
                        finishRefreshing()
                    }

                    override fun onErrorResponse(exception: SNBFClientException) {
                        ToastUtils.showError(exception)
                        // Rolls back only when no refresh or later load-more has changed page in
                        // the meantime: if a load-more of page 3 fails, page returns to 2, but if
                        // a refresh has already set page to 1, then page != 3 and it stays 1.
                        if (requestedPage > 1 && page == requestedPage) page = requestedPage - 1
                        finishRefreshing()
                    }
                })
    }

    private fun finishRefreshing() {
        // Both calls are made because the same callback ends a pull-to-refresh and a load-more.
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    private fun applyResults(result: ArrayList<OldPortFolio>) {

        // Runs before the empty check, so any short page, empty ones included, turns load-more
        // off: 50 rows keeps it on, 37 or 0 turn it off.
        refreshLayout?.setEnableLoadMore(result.size == pageSize)

        // An empty result leaves the current rows in place, even after a refresh.
        if (result.isEmpty()) return
        // Page 1 replaces the list and later pages append to it.
        if (page == 1) {
            portfolios.clear()
        }

        portfolios.addAll(result)
        adapter?.notifyDataSetChanged()
    }

    private fun openSearch() {
        val intent = Intent(context, USearchActivity::class.java)
        intent.putExtra("extra_from_page", "mtl")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        startActivity(intent)
        activity?.overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out)

        // Recorded after the search screen has been started.
        EventTracker.track(TrackEvent(2800, 23))
    }

}
