/*
 * Renders a live market news item, view type 7, in the public timeline. It parses the item's JSON
 * data into a LiveNews and shows its HTML text at the chosen font size level, with the creation
 * time as hours and minutes. Both are colored highlight or normal by importance. applyNightTheme
 * picks the night palette once at construction, so a later theme change needs a new provider. View
 * fields are rebound from each holder before use, and tapping the row routes to the item's target
 * link when it has one.
 */
package com.sollenex.android.publictimeline.ui.holder

import android.text.TextUtils
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.FontSizeUtil
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.commonui.base.SNBResource
import com.sollenex.android.community.model.LiveNews
import com.sollenex.android.community.model.PublicTimeline
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2
import com.rensara.framework.base.json.GsonProvider
import java.text.SimpleDateFormat

/**
 * 直播列表项holder
 */

class MarketLiveProvider(private val hostFragment: PublicTimelineItemFragmentV2, private val fontSizeLevel: Int) : BaseItemProvider<Any, BaseViewHolder>() {

    /**
     * These three fields point at the views of the holder bound last, and bindViews must set them
     * before they are read.
     */
    private lateinit var marketTimeView: TextView
    private lateinit var marketContainer: LinearLayout
    private lateinit var marketCellView: TextView
    /**
     * These start as the day colors, and applyNightTheme may replace both once.
     */
    private var highlightColorRes = R.color.text_highlight_color
    private var normalColorRes = R.color.text_level1_color
    /**
     * A 24-hour time without a date, such as 14:05, in the default locale and time zone.
     */
    private val timeFormat = SimpleDateFormat("HH:mm")

    /**
     * It only switches to the night colors; nothing switches back to day, so the choice is fixed
     * when the provider is built.
     */
    private fun applyNightTheme() {
        val isNight = AppEngine.getInstance().isNightMode()
        if (isNight) {
            highlightColorRes = R.color.org
            normalColorRes = R.color.text_level1_color_night
        }
    }

    override fun viewType(): Int {
        return 7
    }

    override fun layout(): Int {
        return R.layout.cmy_timeline_market_live_item
    }

    override fun convert(helper: BaseViewHolder, item: Any?, position: Int) {
        bindTimeline(helper, item as PublicTimeline, position)
    }

    fun bindTimeline(helper: BaseViewHolder, timeline: PublicTimeline, position: Int) {
        bindViews(helper)

        // timeline.data must be a JSON object shaped as a LiveNews.
        val marketLive = GsonProvider.getGson().fromJson(timeline.data, LiveNews::class.java)
        // The HTML is parsed at the HTML size for fontSizeLevel, and the next line sets the view's
        // own size in dp from the same level.
        marketCellView.text = SNBHtmlUtil.parseHtml(marketLive.text, hostFragment.context
                , true, FontSizeUtil.getHtmlTextSize(fontSizeLevel))
        marketCellView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTextSize(fontSizeLevel).toFloat())

        marketTimeView.text = timeFormat.format(marketLive.createdAt)
        // The text and the time share one color, so an important item is highlighted as a whole.
        if (marketLive.isImportant) {
            marketCellView.setTextColor(SNBResource.getColor(highlightColorRes))
            marketTimeView.setTextColor(SNBResource.getColor(highlightColorRes))
        } else {
            marketCellView.setTextColor(SNBResource.getColor(normalColorRes))
            marketTimeView.setTextColor(SNBResource.getColor(normalColorRes))
        }


        // The listener captures this row's marketLive, so each row opens its own target. A null or
        // empty target skips routing.
        marketContainer.setOnClickListener {
            if (!TextUtils.isEmpty(marketLive.target)) {
                UrlRouter.route(marketLive.target, hostFragment.context)
            }
            val event = TrackEvent(1100, 10)
            event.addProperty("status_id", marketLive.id.toString())
        }
    }


    private fun bindViews(holder: BaseViewHolder) {
        marketTimeView = holder.getView(R.id.market_live_time)
        marketContainer = holder.getView(R.id.market_live)
        marketCellView = holder.getView(R.id.market_live_text)
    }

    /**
     * Runs after the property initializers above, so night colors overwrite the day defaults
     * rather than the reverse.
     */
    init {
        applyNightTheme()
    }


}
