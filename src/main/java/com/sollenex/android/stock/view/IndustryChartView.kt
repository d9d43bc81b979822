/*
 * Loads three industry rankings in parallel and shows them as pages of a view pager with a circle
 * indicator. Construction sets up a cacheable, high-priority request policy and the list of class
 * codes, builds the pager, and then starts loadData immediately. Each loadData call sends one
 * request per class code and collects the parsed lists into a map local to that call. The adapter
 * receives the map only after every class code has an entry.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.view.LayoutInflater
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rensara.framework.log.debug.Logger
import com.viewpagerindicator.CirclePageIndicator
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.StockUtils
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.widget.SNBViewPager
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFRequestPolicy
import com.sollenex.android.stock.adapter.QuoteCenterIndustryChartAdapter
import com.sollenex.android.stock.model.IndustryItem
import com.sollenex.android.stock.model.IndustryPlateBean
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedHashMap

class IndustryChartView(context: Context)  : QuoteCenterModuleBaseView(context, false) {
    private val requestPolicy: SNBFRequestPolicy = SNBFRequestPolicy()
    /**
     * Filled in initRequestPolicy, which the init block runs before loadData, so the loop has
     * codes to request.
     */
    private val industryClasses: MutableList<String> = mutableListOf<String>()
    private val adapter: QuoteCenterIndustryChartAdapter = QuoteCenterIndustryChartAdapter(null)
    init {
        initRequestPolicy()
        initView(context)
        loadData()
    }

    private fun initRequestPolicy() {
        requestPolicy.setCacheable(true)
        requestPolicy.setPriority(SNBFRequestPolicy.Priority.HIGH)
        industryClasses.add("SW2014")
        industryClasses.add("0003")
        industryClasses.add("AREA")
    }

    override fun initView(context: Context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.stock_rank_industry_chart,null)
        val viewPager = rootView!!.findViewById<SNBViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        val pageIndecator = rootView!!.findViewById<CirclePageIndicator>(R.id.pager_indicator)
        pageIndecator.setViewPager(viewPager)
    }


    override fun loadData() {
        // A fresh map for each call, shared by that call's three callbacks; responses to an
        // earlier call fill their own map and never mix with this one.
        val newData = LinkedHashMap<String, List<IndustryItem>>()
        for (indClass in industryClasses) {
            ApiManager.getHttpClient().requestPlateList(1, 3, indClass, "insuboutl", "all", requestPolicy, object : HttpCallback<JsonObject>() {
                override fun onError(error: SNBFClientException) {
                    ToastUtils.showError(error)
                }
                override fun onSuccess(result: JsonObject?) {
                    if (result == null || result.isJsonNull) {
                        return
                    }
                    try {
                        val dataJsonObject = JSONObject(result.toString()).getJSONObject("data")
                        val indusPlate = Gson().fromJson<IndustryPlateBean>(dataJsonObject.toString(), IndustryPlateBean::class.java)
                        if (indusPlate != null && indusPlate.items != null) {
                            val newItems = indusPlate.items
                            val iItems = ArrayList<IndustryItem>()
                            for (i in newItems.indices) {
                                iItems.add(StockUtils.toIndustryItem(newItems[i]))
                            }
                            // Reversed before use, so the pager gets the items in the opposite
                            // order from the response.
                            iItems.reverse()
                            // The map key comes from the first item's indClass, not from the
                            // requested code; a class outside the three known codes is dropped,
                            // and a repeated one overwrites its earlier entry.
                            val indClass = iItems[0].indClass
                            when (indClass) {
                                "SW2014" -> newData.put("SW2014", iItems)
                                "0003" -> newData.put("0003", iItems)
                                "AREA" -> newData.put("AREA", iItems)
                            }
                        }
                    } catch (e: JSONException) {
                        Logger.error(e)
                    }

                    // Map order follows response arrival, not request order. If a request fails or
                    // yields no items, the map never reaches three entries and the adapter keeps
                    // its previous data.
                    if (newData.size == industryClasses.size) { //所有结果都加载完了，开始更新UI
                        updateAdapter(newData)
                    }
                }
            })
        }

    }

    private fun updateAdapter( newData: LinkedHashMap<String, List<IndustryItem>>) {
        adapter.update(newData)
    }


}
