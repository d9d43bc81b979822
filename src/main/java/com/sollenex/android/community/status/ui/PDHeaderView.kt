/*
 * Builds the header of a post detail screen from a Status, laying out author info, title or cover,
 * body, tags, reward, share and recommendation sections. bind must run first: it stores the status
 * and activity that the private helpers read, loads the font level from preferences, and chooses
 * between a quoted news card layout and the normal layout. Later calls such as bindOriginal,
 * bindRewardCash, bindNews and bindOffer pass further loaded data to the child views. The getters
 * expose child positions and sizes to the host screen.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.view
import com.sollenex.android.R
import com.sollenex.android.base.preferences.SnowballPreferences
import com.sollenex.android.base.util.FontSizeUtil
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtils
import com.sollenex.android.base.util.SyncMPaasConfig
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.community.model.Offer
import com.sollenex.android.community.model.Original
import com.sollenex.android.community.model.RewardCash
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusNews
import com.sollenex.android.status.ui.view.StatusCardNews
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.temp.AppBaseActivity

class PDHeaderView(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        View.inflate(context, R.layout.post_detail_header_view, this)
    }

    /**
     * Set only in bind; reading it earlier, as any helper here would, throws
     * UninitializedPropertyAccessException, and the same holds for activity below.
     */
    private lateinit var status: Status

    private lateinit var activity: AppBaseActivity

    private val privateView by view<View>(R.id.post_private_view)
    private val userView by view<PDUserInfoView>(R.id.post_user_info_view)
    private val columnView by view<PDColumnView>(R.id.post_column_view)
    private val coverView by view<PDCoverView>(R.id.post_cover_view)
    private val titleView by view<TextView>(R.id.post_title_view)
    private val contentView by view<PDContentView>(R.id.post_content_view)
    private val tagView by view<PDTagView>(R.id.post_tag_view)
    private val rewardView by view<PDRewardView>(R.id.post_reward_view)
    private val shareView by view<PDShareView>(R.id.post_share_view)
    private val recommendView by view<PDRecommendView>(R.id.post_recommend_view)

    /**
     * Title font level; replaced in bind by the saved preference (falling back to 1) and later by
     * setFontSizeLevel.
     */
    private var fontSizeLevel = 1

    fun bind(status: Status, isEdit: Boolean, activity: AppBaseActivity) {
        this.status = status
        this.activity = activity
        fontSizeLevel = SnowballPreferences.edit().getInt(ResourceUtils.getString(R.string.key_font_size_level), 1)

        // The private marker is only ever made visible here, never hidden.
        if (status.isPrivate) {
            privateView.visibility = View.VISIBLE
        }

        userView.bindStatus(status, activity)

        // 卡片样式
        if (status.quoteCards != null && status.quoteCards.isNotEmpty() && !isEdit) {
            if (!status.quoteCards[0].targetUrl.isNullOrEmpty()) {
                showNewsCard()
                return
            }
        }

        // A cover picture takes priority and carries the title inside the cover view; with only a
        // title the plain title view is used; with neither, both keep their layout visibility.
        if (!status.coverPic.isNullOrEmpty()) {
            titleView.visibility = View.GONE
            coverView.bind(status, fontSizeLevel)
            coverView.visibility = View.VISIBLE
        } else if (!status.title.isNullOrEmpty()) {
            coverView.visibility = View.GONE
            titleView.text = SNBHtmlUtil.fromHtml(status.title, titleView.context)
            titleView.visibility = View.VISIBLE
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTitleSize(fontSizeLevel))
        }

        contentView.bindStatus(status, isEdit, fontSizeLevel, activity)
        contentView.visibility = View.VISIBLE

        // The tag row appears only when the status carries a card with a non-empty type; it is not
        // hidden otherwise.
        if (status.card != null && !status.card.type.isNullOrEmpty()) {
            tagView.bindTag(status)
            tagView.visibility = View.VISIBLE
        }

        // Reward is the one optional section that is explicitly hidden when its condition fails.
        if (shouldShowReward) {
            rewardView.bindReward(status, null, activity, 1)
            rewardView.visibility = View.VISIBLE
        } else {
            rewardView.visibility = View.GONE
        }

        showShareView()
        showRecommendView()
    }

    /**
     * True only for a reward post with no offer, not a bonus, not truncated, and whose source
     * differs from the empty string; for example a reward post that has an offer gives false.
     */
    private val shouldShowReward: Boolean
        get() {
            if (status.isReward && status.offer == null && !status.isBonus && "" != status.source && !status.isTruncated) {
                return true
            }
            return false
        }

    fun bindOriginal(original: Original) {
        columnView.bindOriginal(original)
        columnView.visibility = View.VISIBLE
    }

    fun bindRewardCash(cashList: List<RewardCash>) {
        rewardView.updateRewardList(cashList)
    }

    fun bindNews(statusNews: StatusNews) {
        contentView.bindNews(statusNews)
    }

    fun bindOffer(offer: Offer) {
        contentView.bindOffer(offer)
    }

    /**
     * Pushes a new level to the cover title, the plain title and the body display mode at once, so
     * the sections stay in step without rebinding.
     */
    fun setFontSizeLevel(fontSizeLevel: Int) {
        this.fontSizeLevel = fontSizeLevel
        coverView.setFontSizeLevel(fontSizeLevel)

        val fontSizePx = FontSizeUtil.getTitleSize(fontSizeLevel)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePx)
        contentView.setDisplayMode(fontSizeLevel)
    }

    fun updateUserView(isFollowing: Boolean, vipExpanding: Boolean) {
        userView.updateFollowState(isFollowing, vipExpanding)
    }

    /**
     * Unlike setFontSizeLevel, this changes only the body text mode and leaves both titles
     * untouched.
     */
    fun setContentFontSize(fontSize: Int) {
        contentView.setTextMode(fontSize)
    }

    /**
     * Measured heights stay 0 until the view has gone through a measure pass.
     */
    fun getContentViewHeight() = contentView.measuredHeight

    /**
     * Returns the author view's screen coordinates as [x, y].
     */
    fun getUserInfoLocation(): IntArray {
        val location = IntArray(2)
        userView.getLocationOnScreen(location)
        return location
    }

    fun getUserViewHeight() = userView.measuredHeight

    /**
     * Reads the title inside the cover view, so the result only tracks a visible title when the
     * cover layout was chosen.
     */
    fun getCoverTitleLocation(): IntArray {
        val location = IntArray(2)
        coverView.findViewById<View>(R.id.post_title).getLocationOnScreen(location)
        return location
    }

    fun getCoverTitleHeight() = coverView.findViewById<View>(R.id.post_title).measuredHeight

    /**
     * Share needs both the remote switch from SyncMPaasConfig and a non-private status.
     */
    private fun showShareView() {
        val config = SyncMPaasConfig.getInstance()
        if (config.isShareEnabled()) {
            if (!status.isPrivate) {
                shareView.bindShareListeners(status, activity)
                shareView.visibility = View.VISIBLE
            }
        }
    }


    private fun showRecommendView() {
        recommendView.visibility = View.VISIBLE
        recommendView.bind(status)
    }

    private fun showNewsCard() {
        // In news card mode the whole header becomes one click target that logs an event with the
        // status id and opens the quoted status.
        this.setOnClickListener {
            val event = TrackEvent(1700, 30)
            event.addProperty("status_id", status.statusId.toString())
            EventTracker.track(event)
            StatusUtils.openStatus(status, activity, "")
        }
        findViewById<StatusCardNews>(R.id.post_news_view).apply {
            bind(status, fontSizeLevel, false)
            visibility = View.VISIBLE
        }
        showShareView()
        showRecommendView()
    }
}
