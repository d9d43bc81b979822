/*
 * Builds a quote-center module with three tappable entrances: one opens a new-stock page by URL,
 * one opens KCBStockListActivity and one opens IndexEvaluateActivity, and each tap logs a
 * TrackEvent. initView must run first, because the click handlers and the display methods all read
 * rootView and the cached TextViews. loadData then starts two independent requests. Their
 * callbacks fill the new-stock text and the index-evaluation text with counts colored by
 * StockColorHelper, then set all three texts to one font size. The bondOnly flag, written by
 * showNewStockCounts, carries the latest count result into the new-stock click URL.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.UrlBuilder
import com.sollenex.android.base.h5.FundApi
import com.sollenex.android.base.preferences.SnowballPreferences
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.listener.SafeClickListener
import com.sollenex.android.common.utils.JsonUtils
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.index.IndexEvaluateActivity
import com.sollenex.android.stock.KCBStockListActivity
import com.sollenex.android.trade.TradeHelper2
import com.sollenex.android.trade.model.TradeAccount
import com.sollenex.color.StockColorHelper

class QuoteCenterHSInfoView(context: Context) : QuoteCenterModuleBaseView(context) {
    private var newStockText: TextView? = null
    private var indexEvaluateText: TextView? = null
    private var kcbText: TextView? = null
    /**
     * Filled on the first getColorProvider call and then reused for every count color.
     */
    private var colorProvider: StockColorHelper? = null

    /**
     * True only when the last count response had no new stocks but at least one bond; until a
     * response arrives, the click sends index=0.
     */
    private var bondOnly = false

    /**
     * The setup calls look up children of rootView, so the inflate has to come first.
     */
    override fun initView(context: Context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.quote_center_hs_info_view, null)
        setupKcbEntrance()
        setupStockEntrance()
        setupIndexEvaluateEntrance()
    }

    private fun setupStockEntrance() {
        newStockText = rootView.findViewById(R.id.entrance_item_1_content)
        rootView?.findViewById<View>(R.id.entrance_item_1)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // When the current broker has a trade account, its tid and aid are formatted into
                // param1; otherwise param1 starts empty.
                val mAccount: TradeAccount? = TradeHelper2.getTradeAccount(TradeHelper2.getCurrentBroker())
                var param1 = if (mAccount != null) {
                    val html = ""
                    String.format(html,
                            mAccount.tid,
                            mAccount.aid)
                } else {
                    ""
                }

                // The separator is '?' while param1 is still empty and '&' otherwise, so the index
                // flag always forms a valid query; it is 1 when bondOnly is set, else 0.
                param1 += String.format("%sindex=%s",
                        if (param1 == "") "?" else "&",
                        if (bondOnly) "1" else "0")

                val url = UrlBuilder.buildUrl("/broker/new-stock$param1")
                UrlRouter.route(url, rootView.context)

                val trackEvent = TrackEvent(2800, 27)
                trackEvent.addProperty("name", "")
                EventTracker.track(trackEvent)
            }
        })
    }

    private fun setupIndexEvaluateEntrance() {
        indexEvaluateText = rootView.findViewById(R.id.entrance_item_3_content)
        rootView?.findViewById<View>(R.id.entrance_item_3)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Opens the activity directly with the view's own context and logs event 2810/27.
                val intent = Intent(rootView.context, IndexEvaluateActivity::class.java)
                rootView.context.startActivity(intent)

                val trackEvent = TrackEvent(2810, 27)
                trackEvent.addProperty("name", "")
                EventTracker.track(trackEvent)
            }
        })
    }

    private fun setupKcbEntrance() {
        kcbText = rootView.findViewById(R.id.entrance_item_2_content)
        rootView?.findViewById<View>(R.id.entrance_item_2)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Opens the list activity without extras and logs event 2800/74.
                val intent = Intent(rootView.context, KCBStockListActivity::class.java)
                rootView.context.startActivity(intent)

                val trackEvent = TrackEvent(2800, 74)
                trackEvent.addProperty("name", "")
                EventTracker.track(trackEvent)
            }
        })
    }

    /**
     * The two requests run independently and may finish in either order. Each display method ends
     * with adjustTextSize, so the final font size is the same whichever finishes last.
     */
    override fun loadData() {
        fetchStockAndBondCount()
        loadIndexSize()
    }

    /**
     * 获取新股和可转债的数量
     */
    private fun fetchStockAndBondCount() {
        // A null body is ignored and errors only show a toast. On success, the second entrance
        // text is rewritten first, then both counts are rendered.
        ApiManager.getHttpClient().fetchNewStockCount(object : HttpCallback<JsonObject>() {
            override fun onErrorResponse(error: SNBFClientException) {
                ToastUtils.showError(error)
            }

            override fun onResponse(result: JsonObject?) {
                result ?: return
                val data = result.getAsJsonObject("data")
                val stockCount = JsonUtils.getInt(data, "stock_count")
                val bondCount = JsonUtils.getInt(data, "bond_count")
                resetBondText()
                showNewStockCounts(stockCount, bondCount)
            }

        })
    }

    /**
     * 获取指数估值的数量
     */
    private fun loadIndexSize() {
        // Errors are ignored and the index text stays as laid out. A count is shown only when the
        // body is an object whose data object has a size field, read as an int.
        FundApi.request("", "", null, object : FundApi.RequestCallback() {
            override fun onError() {
                //do nothing
            }

            override fun onResponse(data: JsonElement?) {
                if (data == null) return
                if (data.isJsonObject) {
                    val obj = data.asJsonObject
                    if (obj.has("data")) {
                        val dataObj = obj.get("data")
                        val dataJSON = dataObj.asJsonObject
                        if (dataJSON.has("size")) {
                            val element = dataJSON.get("size")
                            showIndexEvaluateCount(element.asInt)
                        }
                    }
                }
            }

        })
    }

    /**
     * Negative counts or a null root view leave the text unchanged. Each colored branch assumes
     * the formatted string ends with the number followed by exactly one character. For a string of
     * length 8 and a count of 12, the span runs from 5 to 7 and covers indices 5 and 6.
     */
    fun showNewStockCounts(stockCount: Int, bondCount: Int) {
        if (rootView == null || stockCount < 0 || bondCount < 0) {
            return
        }

        // Recomputed on every response, so a later response with stocks available sets it back to
        // false.
        bondOnly = stockCount == 0 && bondCount > 0
        makeChildrenVisible(rootView)
        when {
            stockCount == 0 && bondCount == 0 -> {
                newStockText?.text = "暂无可申购新股"
            }
            stockCount > 0 && bondCount == 0 -> {
                val str = rootView.context.getString(R.string.quote_center_new_stock_num,
                        stockCount.toString())
                // The count, as a float, picks the color from StockColorHelper, so the color can
                // differ by count.
                val color = ForegroundColorSpan(getColorProvider().getColor(stockCount.toFloat()))
                val detailSpan = SpannableString(str)
                detailSpan.setSpan(color, str.length - 1 - stockCount.toString().length, str.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                newStockText?.text = detailSpan
            }
            stockCount == 0 && bondCount > 0 -> {
                val str = rootView.context.getString(R.string.quote_center_new_bond_num,
                        bondCount.toString())
                val color = ForegroundColorSpan(getColorProvider().getColor(bondCount.toFloat()))
                val detailSpan = SpannableString(str)
                detailSpan.setSpan(color, str.length - 1 - bondCount.toString().length, str.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                newStockText?.text = detailSpan
            }
            // Each count gets its own colored string; the two are then joined with a space into
            // one text.
            stockCount > 0 && bondCount > 0 -> {
                //新股数量
                val stockStr = rootView.context.getString(R.string.quote_center_new_stock,
                        stockCount.toString())
                val stockColor = ForegroundColorSpan(getColorProvider().getColor(stockCount.toFloat()))
                val stockSpan = SpannableString(stockStr)
                stockSpan.setSpan(stockColor, stockStr.length - 1 - stockCount.toString().length, stockStr.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                //债券数量
                val bondStr = rootView.context.getString(R.string.quote_center_new_bond,
                        bondCount.toString())
                val bondColor = ForegroundColorSpan(getColorProvider().getColor(bondCount.toFloat()))
                val bondSpan = SpannableString(bondStr)
                bondSpan.setSpan(bondColor, bondStr.length - 1 - bondCount.toString().length, bondStr.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                newStockText?.text = bondSpan

                val span = SpannableStringBuilder(stockSpan)
                span.append(" ").append(bondSpan)
                newStockText?.text = span
            }
        }
        adjustTextSize()
    }

    /**
     * Unlike showNewStockCounts, this has no null or negative guard; any count that is not
     * positive falls through to the fixed label.
     */
    fun showIndexEvaluateCount(count: Int) {
        makeChildrenVisible(rootView)
        if (count > 0) {
            val keyStockColor = rootView.context.getString(R.string.key_stock_color)
            val stockColor = SnowballPreferences.getString(rootView.context, keyStockColor,
                    rootView.context.getString(R.string.value_red_down_green_up))
            val lowColor = ResourceUtils.getColor(R.color.search_hot_1)
            //红跌绿涨才展示绿色
            val countColor: Int = if (stockColor == rootView.context.getString(R.string.value_red_down_green_up)) {
                getColorProvider().getColor(1.0)
            } else {
                lowColor
            }

            //谁最低
            val reachBottomStr = count.toString() + "" + rootView.context.getString(R.string.index_eva_lower)
            // str equals reachBottomStr, so indexOf returns 0 and the span covers only the leading
            // digits. For a count of 15 it spans 0 to 2.
            val str = "" + reachBottomStr
            val bottomSpan: Spannable = SpannableString(str)
            bottomSpan.setSpan(ForegroundColorSpan(countColor),
                    str.indexOf(reachBottomStr),
                    str.indexOf(reachBottomStr) + count.toString().length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            indexEvaluateText?.text = bottomSpan
        } else {
            val hsString = rootView.context.getString(R.string.search_index)
            indexEvaluateText?.text = hsString + rootView.context.getString(R.string.pe_pb_roe)
        }
        adjustTextSize()
    }

    /**
     * Acts only while the given view is not VISIBLE. It then shows each direct child but leaves
     * the view's own visibility alone. The cast throws if the view is not a ViewGroup.
     */
    private fun makeChildrenVisible(view: View) {
        if (view.visibility != View.VISIBLE) {
            val rootView = view as ViewGroup
            val childCount = rootView.childCount
            for (i in 0 until childCount) {
                val childView = rootView.getChildAt(i)
                childView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Takes the smallest of 12sp in pixels and the two measured text sizes, then applies it to all
     * three texts, so sizes only shrink. If 12sp is 36px and newStockText is 33px, all three
     * become 33px.
     */
    private fun adjustTextSize() {
        var textSize = DisplayUtils.spToPx(12f)
        val newStockTextSize = newStockText?.textSize
        val indexEvaluateTextSize = indexEvaluateText?.textSize
        if (newStockTextSize != null && textSize > newStockTextSize) {
            textSize = newStockTextSize
        }

        if (indexEvaluateTextSize != null && textSize > indexEvaluateTextSize) {
            textSize = indexEvaluateTextSize
        }

        newStockText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        indexEvaluateText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // kcbText is never measured; it only follows the size chosen from the other two.
        kcbText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    /**
     * Looks up the second entrance text again rather than using kcbText. It then replaces that
     * text with a span colored by getColor(1.0).
     */
    fun resetBondText() {
        makeChildrenVisible(rootView)
        val mKcbText = rootView.findViewById<TextView>(R.id.entrance_item_2_content)
        val color = ForegroundColorSpan(getColorProvider().getColor(1.0))
        val str = StringBuilder("" + "")
        var detailSpan = SpannableString(str.toString())
        // The text is hidden in this copy (empty), so the five-character span is cut to its length.
        detailSpan.setSpan(color, 0, minOf(5, detailSpan.length), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mKcbText.text = detailSpan
    }

    /**
     * Lazy initialization; the non-null assertion holds because the field is assigned just before
     * whenever it was null.
     */
    private fun getColorProvider(): StockColorHelper {
        if (colorProvider == null) {
            colorProvider = StockColorHelper.getInstance()
        }
        return colorProvider!!
    }
}
