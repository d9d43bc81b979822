/*
 * Fills the card area under a status with one kind of content chosen from that status. If the
 * status has an offer or paid mention, it shows an answer-square entry. If it has a stock card, it
 * shows a pager of stock quotes parsed from the card's JSON. If it has recommended elements, it
 * shows related articles, and otherwise it hides itself. Child views are looked up once at
 * construction, and bind must run before any show method because they all read the stored status.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.json.GsonProvider
import com.sollenex.android.R
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.widget.SNBViewPager
import com.sollenex.android.community.adapter.RelatedArticleAdapter
import com.sollenex.android.community.adapter.StockRecommendAdapter
import com.sollenex.android.community.model.Status
import com.sollenex.temp.stock.StockQuoteV4

/**
 * status detail 页面主样式下方的推荐内容卡片区域
 * 包括微贴附文引用的股票、相关文章、回答广场的答题入口
 */
class PDRecommendView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var viewPager: SNBViewPager
    private lateinit var answerSquareContainer: View
    private lateinit var recommendTitle: TextView

    private lateinit var status: Status

    init {
        View.inflate(context, R.layout.cmy_status_reference_stocks, this)
        viewPager = findViewById(R.id.reference_stocks_view_pager)
        answerSquareContainer = findViewById(R.id.answer_square_container)
        recommendTitle = findViewById(R.id.recommend_title)
    }

    /**
     * Picks one mode by priority: offer or paid mention, then a card of type "stock", then a
     * non-empty element list of recommendStatusCard. A status carrying both an offer and a stock
     * card therefore shows only the answer-square entry.
     */
    fun bind(status: Status) {
        this.status = status
        val offer = status.offer != null
        val paidMention = status.paidMention != null
        if (paidMention || offer) {
            showOffer()
        } else if (status.card != null && "stock" == status.card.type) {
            showStockQuotes()
        } else if (status.recommendStatusCard != null && status.recommendStatusCard!!.elements != null && status.recommendStatusCard!!.elements.size > 0) {
            showRelatedArticles()
        } else {
            visibility = View.GONE
        }
    }

    private fun showOffer() {
        answerSquareContainer.visibility = View.VISIBLE
        viewPager.visibility = View.GONE
        recommendTitle.text = ""
        // The listener reads the status field when the click happens, so it acts on whichever
        // status the latest bind stored.
        answerSquareContainer.setOnClickListener { UrlRouter.openUrl(if (status.offer != null) "https://app.example/ask/square?type=offer" else "", context) }
    }

    private fun showStockQuotes() {
        viewPager.visibility = View.VISIBLE
        answerSquareContainer.visibility = View.GONE
        recommendTitle.text = ""

        // The card's data string is parsed as a JSON object, and its "quotes" array is turned into
        // StockQuoteV4 items; the anonymous TypeToken keeps the generic list type for Gson.
        val array = GsonProvider.Companion.gson().fromJson(status.card.data, JsonObject::class.java).getAsJsonArray("quotes")
        val stocks = GsonProvider.Companion.gson().fromJson<List<StockQuoteV4>>(array, object : TypeToken<List<StockQuoteV4>>() {

        }.type)

        configureViewPager()
        viewPager.adapter = StockRecommendAdapter(stocks, status, context)
    }


    private fun showRelatedArticles() {
        viewPager.visibility = View.VISIBLE
        answerSquareContainer.visibility = View.GONE
        recommendTitle.text = ""
        configureViewPager()
        viewPager.adapter = RelatedArticleAdapter(context, status)
    }

    /**
     * Both pager modes share this setup: 12 dp side padding with clipToPadding off lets pages draw
     * into the padding, and the -16 dp page margin pulls pages together so neighbouring pages
     * overlap into view.
     */
    private fun configureViewPager() {
        viewPager.setPadding(
            DisplayUtils.toPx(12f).toInt(),
            0,
            DisplayUtils.toPx(12f).toInt(),
            0
        )
        viewPager.clipToPadding = false
        viewPager.pageMargin = DisplayUtils.toPx(-16f).toInt()
    }
}
