/*
 * Fetches one list of flow records and fills a two-by-two grid, each cell showing a title, the
 * day_unused balance and the capflow_in_amt inflow. loadData sorts the records into four slots by
 * their type field, bindHgtRows maps the slots to fixed grid cells and title strings, and fillRow
 * formats one record into one cell.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.utils.JsonUtils
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.color.StockColorHelper

class QuoteCenterHGTInfoView(context: Context) : QuoteCenterModuleBaseView(context) {

    override fun initView(context: Context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.quote_center_hgt_info_view, null)
    }

    override fun loadData() {
        ApiManager.getHttpClient().fetchHgtInfo(object : HttpCallback<JsonObject>() {
            override fun onError(error: SNBFClientException) {
                ToastUtils.showError(error)
            }

            override fun onSuccess(result: JsonObject?) {
                // An absent or empty list leaves the grid untouched.
                if (result == null || JsonUtils.isMissing(result, "list") || result!!.getAsJsonArray("list").size() == 0) return
                var hk2sh: JsonObject? = null
                var sh2hk: JsonObject? = null
                var hk2sz: JsonObject? = null
                var sz2hk: JsonObject? = null
                try {
                    val array = result!!.getAsJsonArray("list")
                    for (i in 0 until array.size()) {
                        val obj = array.get(i).asJsonObject
                        // Types 1 to 4 each pick a slot; other types are ignored, and a repeated
                        // type keeps the last record. Any exception in this block is swallowed, so
                        // a malformed record can leave the grid partly or entirely unfilled.
                        when (JsonUtils.getInt(obj, "type")) {
                            1 -> hk2sh = obj
                            2 -> sh2hk = obj
                            3 -> hk2sz = obj
                            4 -> sz2hk = obj
                        }
                    }
                    bindHgtRows(hk2sh, sh2hk, hk2sz, sz2hk)
                } catch (e: Exception) {
                }
            }
        })
    }

    private fun bindHgtRows(hk2shObj: JsonObject?, sh2hkObj: JsonObject?, hk2szObj: JsonObject?, sz2hkObj: JsonObject?) {
        // The first row takes the sh2hk and sz2hk records, and the second row takes hk2sh and
        // hk2sz.
        fillRow(rootView!!.findViewById(R.id.row_1_column_1), sh2hkObj, rootView!!.context.getString(R.string.tong_hgt))
        fillRow(rootView!!.findViewById(R.id.row_1_column_2), sz2hkObj, rootView!!.context.getString(R.string.tong_sgt))
        fillRow(rootView!!.findViewById(R.id.row_2_column_1), hk2shObj, rootView!!.context.getString(R.string.tong_ggt_hu))
        fillRow(rootView!!.findViewById(R.id.row_2_column_2), hk2szObj, rootView!!.context.getString(R.string.tong_ggt_sh))
    }

    /**
     * Looks up the title, balance and inflow views inside the given cell, so every cell layout
     * must contain those three ids.
     */
    private fun fillRow(child: View, obj: JsonObject?, title: String) {
        val availableBalance = JsonUtils.getDouble(obj, "day_unused")
        // A missing field shows "- -" instead of a number.
        val availableBalanceStr = if (JsonUtils.isMissing(obj, "day_unused")) "- -" else NumberFormatUtil.formatFlow(availableBalance)
        // This raw value also picks the inflow text colour at the end, even when the field is
        // missing and the text shows "- -".
        val fundInflow = JsonUtils.getDouble(obj, "capflow_in_amt")
        val fundInflowStr = if (JsonUtils.isMissing(obj, "capflow_in_amt")) "- -" else NumberFormatUtil.formatFlow(fundInflow)
        (child.findViewById<View>(R.id.title) as TextView).text = title
        (child.findViewById<View>(R.id.available_balance) as TextView).text = availableBalanceStr
        (child.findViewById<View>(R.id.fund_inflow) as TextView).text = fundInflowStr
        (child.findViewById<View>(R.id.fund_inflow) as TextView).setTextColor(StockColorHelper.getInstance().getColor(fundInflow))
    }
}
