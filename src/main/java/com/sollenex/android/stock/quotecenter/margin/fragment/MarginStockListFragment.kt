/*
 * Fetches margin data for the stocks of one category and industry code. It mirrors the category
 * list fragment, with two additions: it stores indCode and a band flag in its arguments, and it
 * sends ind_code with each request to the margin stock list endpoint.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.model.MarginListData

class MarginStockListFragment : BaseMarginStockFragment() {

    companion object Factory {
        /**
         * maxShowCount defaults to 0 when the caller gives none. The band flag is always set to
         * true and callers cannot change it.
         */
        fun newInstance(type: Int, category: String, indCode: String, maxShowCount: Int = 0): MarginStockListFragment {
            val fragment = MarginStockListFragment()
            val bundle = Bundle()
            bundle.putInt("max_show_count", maxShowCount)
            bundle.putString("indCode", indCode)
            bundle.putString("category", category)
            bundle.putInt("type", type)
            bundle.putBoolean("band", true)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * type is not sent to the server. It is only handed back to onDataLoaded, so each result is
     * matched to the list type the call was made for.
     */
    override fun loadData(type: Int, orderBy: String, order: String) {
        this.orderBy = orderBy
        this.order = order
        val params = mutableMapOf<String, String>()
        params["category"] = this.category
        params["ind_code"] = this.indCode
        params["page"] = this.page.toString()
        params["size"] = sizeLimit.toString()
        params["order"] = order
        params["order_by"] = orderBy
        ApiManager.getHttpClient().getMarginStockList(params, object : HttpCallback<MarginListData>() {
            override fun onResponse(response: MarginListData) {
                onDataLoaded(type, response)
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                onLoadFinished()
                ToastUtils.showError(e, true)
            }
        })
    }
}
