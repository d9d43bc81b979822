/*
 * Builds one quote-center block that shows a titled grid of stocks for a single industry or plate
 * class, and loads its contents once, at construction. The constructor stores the class code,
 * inflates the layout and binds an adapter in initView. loadData then requests that class's top
 * stocks, ranked by percent change, and hands a successful result to the adapter. The class code
 * drives the title text, how many stocks are requested, and the page type passed on when the title
 * is tapped.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.SingleFragmentActivity
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFRequestPolicy
import com.sollenex.android.stock.adapter.IndustryStockAdapter
import com.sollenex.android.stock.fragment.IndustryListFragment
import com.sollenex.android.stock.model.IndustryInStock

class QuoteCenterIndustryView(context: Context, indClass: String) : QuoteCenterModuleBaseView(context, false) {

    var plateName: String? = null
        private set
    val industryClass: String
    private var adapter: IndustryStockAdapter? = null
    private val requestPolicy: SNBFRequestPolicy

    companion object {

        /**
         * Maps a class code to its title; a null or unrecognised code yields an empty string,
         * which then also becomes the adapter's plateName and the tracked board_type.
         */
        private fun getPlateTitle(indClass: String?): String {
            return if (indClass != null) {
                when (indClass) {
                    "HS",
                    "SW2014" -> "行业板块"
                    "AREA" -> "地区板块"
                    "GICS" -> "行业板块"
                    "0003",
                    "0004" -> "概念板块"
                    else -> ""
                }
            } else
                ""
        }

        /**
         * Gives the number of stocks requested, not the grid width, which stays at 3 columns:
         * "SW2014" asks for 6 stocks and fills two rows, while "HS" or any unknown code asks for
         * 3, one row.
         */
        private fun getSpanCount(indClass: String?): Int {
            return if (indClass != null) {
                when (indClass) {
                    "SW2014" -> 6
                    "HS" -> 3
                    "AREA" -> 6
                    "GICS" -> 3
                    "0003" -> 6
                    "0004" -> 3
                    else -> 3
                }
            } else
                3
        }
    }

    /**
     * industryClass must be set before initView, which reads it for the title and the click
     * handler. initView must run before loadData so the adapter exists when results arrive.
     */
    init {
        this.industryClass = indClass
        this.requestPolicy = SNBFRequestPolicy()
        initView(context)
        loadData()
    }

    /**
     * Has no effect if the adapter has not been created.
     */
    private fun setStocks(stocks: ArrayList<IndustryInStock>) {
        adapter?.stocks = stocks
    }

    override fun loadData() {
        requestIndustryStocks(getSpanCount(this.industryClass), this.industryClass)
    }

    override fun initView(context: Context) {
        // Inflated without a parent, so rootView is not attached to anything here.
        rootView = LayoutInflater.from(context).inflate(R.layout.quote_center_industry_view, null)
        val recyclerView = rootView.findViewById(R.id.recycler_view) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.isNestedScrollingEnabled = false
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
        val instance = AppEngine.getInstance()
        val divider: Drawable?
        if (instance.isNightMode)
            divider = ContextCompat.getDrawable(context, R.drawable.quote_center_industry_grid_divider_compat_night)
        else
            divider = ContextCompat.getDrawable(context, R.drawable.quote_center_industry_grid_divider_compat_day)
        itemDecoration.setDrawable(divider!!)
        recyclerView.addItemDecoration(itemDecoration)

        plateName = getPlateTitle(industryClass)
        val plateTitleTextView = rootView.findViewById(R.id.plate_title) as TextView
        plateTitleTextView.text = plateName
        adapter = IndustryStockAdapter()
        adapter?.plateName = plateName
        recyclerView.adapter = adapter

        // Opens the full list for this class, sorted by percent. The tracking event is sent even
        // when the view has no context.
        plateTitleTextView.setOnClickListener {
            if (rootView.context != null) {
                val args = Bundle()
                args.putString("arg_page_type", industryClass)
                args.putString("arg_order_by", "percent")
                rootView.context.startActivity(SingleFragmentActivity.createIntent(rootView.context, IndustryListFragment::class.java, args))
            }
            val event = TrackEvent(2800, 31)
            event.put("board_type", plateName)
            EventTracker.track(event)
        }

    }

    /**
     * An empty code returns before any request and leaves the grid empty. Otherwise page 1 is
     * fetched in descending percent order, with caching switched on in this view's own request
     * policy.
     */
    private fun requestIndustryStocks(pageSize: Int, industryCode: String) {
        if (TextUtils.isEmpty(industryCode)) {
            return
        }
        requestPolicy.isCacheEnabled = true
        ApiManager.getHttpClient().fetchIndustryStocks(
                1,
                pageSize,
                industryCode,
                "desc",
                "percent",
                requestPolicy,
                object : HttpCallback<ArrayList<IndustryInStock>>() {

                    override fun onSuccess(result: ArrayList<IndustryInStock>?) {
                        // A null result fails the type check, so the stocks already shown stay as
                        // they are.
                        if (result is ArrayList<*>)
                            setStocks(result as ArrayList<IndustryInStock>)
                    }

                    override fun onFailure(error: SNBFClientException?) {

                    }
                })
    }
}
