/*
 * Shows a paged, refreshable list of portfolios for the type, title and sort direction passed in
 * the arguments. The flow matches a page counter that refresh resets, load-more increments, and a
 * failed request rolls back. The type "repurchase" is handled differently in several places: it
 * requests by "name" instead of "percent", hides the header, never enables load-more, and reorders
 * each page so that entries whose symbol contains "SZ" come first. The adapter is told how many
 * entries are in that front group.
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
import com.sollenex.temp.BaseFragment
import com.sollenex.android.common.SingleFragmentActivity
import com.sollenex.android.common.search.USearchActivity
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.adapter.OldPortFolioAdapter
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.android.stock.ui.DividerDecorations

class PortfolioListFragment2 : BaseFragment() {

    private var contentContainer: LinearLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    private var adapter: OldPortFolioAdapter? = null

    private var type: String? = null

    private val portfolios = ArrayList<OldPortFolio>()
    private val pageSize = 50
    private var page = 1
    /**
     * Sort direction sent with every request; it defaults to "desc" and is replaced by the "ORDER"
     * argument when that is present.
     */
    private var order = "desc"
    /**
     * Compared in applyResults; setupList and requestPortfolios compare against the literal
     * "repurchase", so all these places have to agree.
     */
    private val repurchaseType = "repurchase"

    companion object Launcher {

        /**
         * Does nothing for an empty type, and stores "desc" when order is empty; unlike
         * FundPortfolioFragment, no FLAG_ACTIVITY_NEW_TASK is added to the intent.
         */
        fun start(context: Context, title: String, type: String, order: String) {

            if (type.isEmpty()) return

            val b = Bundle()
            b.putString("TITLE", title)
            b.putString("TYPE", type)
            b.putString("ORDER", if (order.isEmpty()) "desc" else order)

            context.startActivity(SingleFragmentActivity.createIntent(context, PortfolioListFragment2::class.java, b))

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_center_detail_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadArguments()
        setupList()
        requestPortfolios()
    }

    private fun loadArguments() {
        type = arguments?.getString("TYPE")
        // A missing "ORDER" keeps the "desc" default.
        order = arguments?.getString("ORDER") ?: order

        adapter = OldPortFolioAdapter(portfolios, type, arguments?.getString("TITLE"))
    }

    private fun setupActionBar() {

        getSafeActionBar().hide()

        // The title falls back to an empty string when the argument is missing.
        view?.findViewById<TextView>(R.id.action_title)?.text = arguments?.getString("TITLE") ?: ""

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

        // The header is hidden only for the repurchase type.
        if (type == "repurchase") {
            view?.findViewById<View>(R.id.header)?.visibility = View.GONE
        }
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

        // This local order names the sort field, while this.order is the direction: for type
        // "repurchase" with ORDER "asc", the request gets ("name", "asc").
        val order = if (type == "repurchase") "name" else "percent"
        ApiManager.getHttpClient()
                .getPortfolioList(type, "CN", null, order, this.order, page, pageSize, object : HttpCallback<ArrayList<OldPortFolio>>() {
                    override fun onResponse(result: ArrayList<OldPortFolio>) {
                        finishRefreshing()
                        applyResults(result)
                    }

                    override fun onErrorResponse(exception: SNBFClientException) {
                        finishRefreshing()
                        // The failed page is asked for again by the next load-more.
                        if (page > 1) page -= 1
                    }
                })
    }

    private fun finishRefreshing() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    private fun applyResults(result: ArrayList<OldPortFolio>) {

        // Because repurchase never enables load-more and refresh resets page to 1, only its first
        // page is ever requested.
        if (type != repurchaseType) {
            refreshLayout?.setEnableLoadMore(result.size == pageSize)
        } else {
            refreshLayout?.setEnableLoadMore(false)
        }

        if (result.isEmpty()) return
        if (page == 1) {
            portfolios.clear()
        }

        if (type == repurchaseType) {
            // The reordered list is added instead of the raw result for the repurchase type.
            portfolios.addAll(moveSzToFront(result))
        } else {
            portfolios.addAll(result)
        }

        adapter?.notifyDataSetChanged()
    }

    // Puts the entries whose symbol contains "SZ" first; both groups are sorted by name suffix.
    private fun moveSzToFront(result: ArrayList<OldPortFolio>): ArrayList<OldPortFolio> {

        // r collects the "SZ" entries in their original order; iterator.remove takes them out of
        // result, so result keeps only the rest.
        val r = ArrayList<OldPortFolio>()
        val iterator = result.iterator()

        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.symbol.contains("SZ")) {
                r.add(item)
                iterator.remove()
            }
        }

        // For symbols SZ001, SH002 and SZ003, r holds 2 entries, so the offset is 2 and result
        // keeps 1; the offset is set from the current page alone.
        adapter?.setOffset(r.size)

        sortBySuffix(result)
        sortBySuffix(r)

        // The "SZ" group comes first, followed by the remaining entries.
        r.addAll(result)
        return r
    }

    /**
     * Sorts in place and returns the same list; the callers here ignore the return value.
     */
    fun sortBySuffix(list: ArrayList<OldPortFolio>): ArrayList<OldPortFolio> {
        list.sortWith(SuffixComparator())
        return list
    }

    // Orders by the number formed from the last three characters of the name; unparsable names compare equal.
    private class SuffixComparator: Comparator<OldPortFolio> {
        /**
         * For names "Fund 012" and "Fund 007" the suffixes are 12 and 7, so the result is 5 and
         * the first entry sorts after the second. Both names are parsed inside one try, so a name
         * shorter than three characters or a non-numeric suffix on either side makes the pair
         * compare equal. Three-digit suffixes keep the subtraction within int range.
         */
        override fun compare(fp1: OldPortFolio, fp2: OldPortFolio): Int {
            var suffix1 = 0
            var suffix2 = 0
            try {
                val name1 = fp1.name
                suffix1 = name1.subSequence(name1.length - 3, name1.length).toString().toInt()

                val name2 = fp2.name
                suffix2 = name2.subSequence(name2.length - 3, name2.length).toString().toInt()
            } catch (ignore: Exception) {
                return 0
            }

            return suffix1 - suffix2
        }

    }

    private fun openSearch() {
        val intent = Intent(context, USearchActivity::class.java)
        intent.putExtra("extra_from_page", "mtl")

        // The transition set by overridePendingTransition applies to this startActivity call
        // because it is made right after it.
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out)

        EventTracker.track(TrackEvent(2800, 23))
    }
}
