/*
 * Fetches margin data for one category of stocks. newInstance packs the list type, category and
 * display cap into the fragment arguments. loadData sends the current page, size limit and sort
 * settings to the margin category list endpoint and passes the result to the inherited
 * onDataLoaded.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.model.MarginListData

class MarginCategoryListFragment : BaseMarginStockFragment() {

    companion object Factory {
        fun newInstance(type: Int, category: String, maxShowCount: Int = 0): MarginCategoryListFragment {
            val fragment = MarginCategoryListFragment()
            val bundle = Bundle()
            bundle.putInt("max_show_count", maxShowCount)
            bundle.putString("category", category)
            bundle.putInt("type", type)

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The sort settings are stored before the request, so the inherited fields match what was
     * sent. On failure, onLoadFinished runs before the error toast, and the nullable exception is
     * passed on unchanged.
     */
    override fun loadData(type: Int, orderBy: String, order: String) {
        this.orderBy = orderBy
        this.order = order
        val params = mutableMapOf<String, String>()
        params["category"] = this.category
        params["page"] = this.page.toString()
        params["size"] = sizeLimit.toString()
        params["order"] = order
        params["order_by"] = orderBy

        ApiManager.getHttpClient().getMarginCategoryList(params, object : HttpCallback<MarginListData>() {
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
