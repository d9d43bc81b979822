/*
 * Provides the data for the base margin list by sending page, sizeLimit and the chosen sort to
 * getMarginList. A successful response goes to onDataLoaded, while a failure stops the indicators
 * through onLoadFinished and shows an error toast. newInstance puts the type and an optional row
 * cap into the arguments that the base reads in bindViews.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.model.MarginListData

class MarginStockListFragment2 : BaseMarginStockFragment() {

    override fun loadData(type: Int, orderBy: String, order: String) {
        // Kept in the base fields so that refresh, load-more and reload repeat this sort.
        this.orderBy = orderBy
        this.order = order

        val pagingParam = HashMap<String, String>()
        pagingParam["page"] = page.toString()
        pagingParam["size"] = sizeLimit.toString()
        pagingParam["order"] = order
        pagingParam["order_by"] = orderBy
        ApiManager.getHttpClient().getMarginList(pagingParam, object : HttpCallback<MarginListData>() {
            override fun onResponse(response: MarginListData) {
                // Passes on the requested type, not one taken from the response.
                this@MarginStockListFragment2.onDataLoaded(type, response)
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                this@MarginStockListFragment2.onLoadFinished()
                ToastUtils.showError(e, true)
            }
        })
    }

    companion object {

        /**
         * Only max_show_count and type are set, so category, indCode and band are not in the
         * arguments; a maxShowCount of 0 gives a paged list.
         */
        fun newInstance(type: Int, maxShowCount: Int = 0): MarginStockListFragment2 {
            val fragment = MarginStockListFragment2()
            val args = Bundle()
            args.putInt("max_show_count", maxShowCount)
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }

}
