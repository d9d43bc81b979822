/*
 * Renders a quoted status beneath a post's main content: an author row, one of four card layouts
 * chosen from the status, and an optional related-comment count. bind stores the status, mode and
 * activity in fields that the card binders, the title getter and the click listeners read later,
 * so it must run before any click can fire. Each bind hides every card container first and then
 * reveals exactly one. A click on the whole view opens a web page for a quote card or the status
 * detail screen otherwise. Inner views such as the author row, bonus and ad layout set listeners
 * of their own.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.FontSizeUtil
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtils
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.WebViewActivity
import com.sollenex.android.common.widget.UserVerifiedIconsView
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.status.StatusNavigation
import com.sollenex.android.status.ui.view.StatusCardImages
import com.sollenex.android.status.ui.view.StatusCardNews

/**
 * post detail 主样式内容下方的引用内容（引用微文）区域
 */
class PDRepostView : FrameLayout {
    private lateinit var status: Status
    /**
     * Chooses text size and icon width through FontSizeUtil; it stays 1 until bind or setMode
     * changes it.
     */
    private var mode: Int = 1
    private lateinit var activity: Activity
    /**
     * Applies the same quote-card precedence as bind. Only the first quote card's targetUrl is
     * used, appended to UrlRouter.BASE_URL, and the whole status is passed along as a parcel
     * extra.
     */
    private val onCardClickListener = View.OnClickListener {
        if (status.quoteCards != null && status.quoteCards.size > 0) {
            // 行情引用
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("extra_status_parcel", status)
            intent.putExtra("extra_url_path", UrlRouter.BASE_URL + status.quoteCards[0].targetUrl)
            intent.putExtra("extra_source", "")
            activity.startActivity(intent)
        } else {
            // 引用微贴详情
            val intent = Intent(activity, StatusDetailActivity::class.java)
            intent.putExtra("status", status)
            intent.putExtra("extra_source", "")
            activity.startActivity(intent)
        }
    }

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    /**
     * The layout is inflated into this frame itself, so every later findViewById resolves against
     * its children.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.post_detail_repost_view, this)
    }

    fun bind(status: Status, mode: Int, activity: Activity) {
        this.status = status
        this.activity = activity
        this.mode = mode

        bindUser(status.user)

        /** 行情卡片：优先级最高 */
        val hasCard = status.quoteCards != null && status.quoteCards.size > 0

        /** 新闻 */
        val isNews = status.mark == 2

        /** 文章：文字、小图 */
        val isArticle = !TextUtils.isEmpty(status.title)

        hideAllCards()

        // Branch order decides overlaps: quote cards win over everything, and a titled status
        // counts as an article before mark 2 is checked. For example, a status with mark 2 and a
        // non-empty title gets the article card, not the ad-layout news card.
        when {
            hasCard -> bindNewsCard()
            isArticle -> bindArticleCard()
            isNews -> bindAdCard()
            else -> bindNormalCard()
        }

        setOnClickListener(this.onCardClickListener)

        // 评论数，为 0 时也显示
        if (!hasCard && !isNews) {
            bindCommentCount()
        }
    }

    private fun bindUser(user: User) {
        val profileImage = findViewById<NetImageView>(R.id.profile_image)
        profileImage.loadUrl(user.getProfileImageWidth_100())

        val screenName = findViewById<TextView>(R.id.screen_name)
        screenName.text = user.screenName

        val vImage = findViewById<UserVerifiedIconsView>(R.id.vImage)
        vImage.visibility = View.VISIBLE
        vImage.setVerifiedFlags(user.verifiedFlags)
        val remark = user.remark

        val remarkTextView = findViewById<TextView>(R.id.remark)
        if (remark != null) {
            remarkTextView.text = remark
            remarkTextView.visibility = View.VISIBLE
        }

        // Passes the stored status, not the user parameter, to StatusNavigation.openAuthor.
        findViewById<View>(R.id.repost_user_info).setOnClickListener {
            StatusNavigation.openAuthor(status, context)
        }
    }

    /**
     * 行情引用卡片
     */
    private fun bindNewsCard() {
        val view = findViewById<StatusCardNews>(R.id.news_layout)
        view.visibility = View.VISIBLE
        view.bind(status, mode, true)
    }

    private fun bindArticleCard() {
        // 文章卡片
        val article = findViewById<View>(R.id.article_card)
        article.visibility = View.VISIBLE

        val image = findViewById<NetImageView>(R.id.article_image)
        // 文章缩略图
        if (!TextUtils.isEmpty(status.thumbnailPic)) {
            image.loadUrl(StatusUtils.getThumbnailUrl(status.thumbnailPic))
        } else {
            image.visibility = View.GONE
        }

        val summaryTv = findViewById<TextView>(R.id.article_text)
        val titleTv = findViewById<TextView>(R.id.article_title)
        titleTv.text = statusTitle
        // 文章摘要在标题布局完成之后处理
        titleTv.post(RepostTitleRunnable(titleTv, this, summaryTv))
    }

    /**
     * The title is built three ways. With an offer, the reward amount is formatted together with
     * the HTML-parsed title. With mark 5, formatSolidPrefix wraps the HTML-parsed title. Otherwise
     * the raw title is used without any HTML parsing.
     */
    private val statusTitle: CharSequence
        get() {
            val title: CharSequence
            if (status.offer != null) {
                title = NumberFormatUtil.formatOfferReward(status.offer.amount, Html.fromHtml(status.title), false)
            } else if (status.mark == 5) {
                title = NumberFormatUtil.formatSolidPrefix("", Html.fromHtml(status.title), false)
            } else {
                title = status.title
            }
            return title
        }

    /**
     * Resizes only repost_text. The description's icon width is computed in bindNormalCard, so it
     * follows a new mode only after the next bind.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        //size
        val textView = findViewById<View>(R.id.repost_text) as TextView
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTextSize(mode).toFloat())
    }

    /**
     * 普通微贴
     */
    private fun bindNormalCard() {
        // 原始微貼
        val statusView = findViewById<View>(R.id.normal_card)
        statusView.visibility = View.VISIBLE

        val iconWidth = FontSizeUtil.getIconWidth(mode)
        // The icon width is taken from the current mode so inline icons scale with the chosen text
        // size.
        val textFromHtml = SNBHtmlUtil.fromHtml(status.description, context, true, iconWidth)

        var content: CharSequence = textFromHtml
        if (status.offer != null) {
            // For offers the formatted reward amount is placed before the description text in the
            // same TextView.
            content = TextUtils.concat(NumberFormatUtil.formatOfferReward(status.offer.amount, null, true), textFromHtml)
        }

        val textView = findViewById<TextView>(R.id.repost_text)
        textView.text = content
        //size
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTextSize(mode).toFloat())

        val images = findViewById<StatusCardImages>(R.id.repost_images)
        val bonusView = findViewById<View>(R.id.repost_bonus)

        // A truncated status shows neither images nor the bonus entry. Otherwise each is revealed
        // independently, when pic is non-null or isBonus is set.
        if (status.truncated) {
            images.visibility = View.GONE
            bonusView.visibility = View.GONE
        } else {
            if (status.pic != null) {
                images.visibility = View.VISIBLE
                images.bind(status)
            }
            if (status.isBonus) {
                bonusView.visibility = View.VISIBLE
                bonusView.setOnClickListener {
                    StatusUtils.openBonus(status, activity)
                }
                val userNameTV = bonusView.findViewById<View>(R.id.status_bonus_name) as TextView
                userNameTV.text = StatusUtils.getBonusName(status.user)
            }
        }
    }

    /**
     * 使用广告卡片的布局显示新闻
     */
    private fun bindAdCard() {
        (findViewById<View>(R.id.ad_card_title) as TextView).text = status.title
        (findViewById<View>(R.id.ad_card_desc) as TextView).text = status.description
        (findViewById<View>(R.id.ad_card_image) as NetImageView).loadUrl(status.promotionPic)
        // Reuses the ad layout for mark-2 news: title and description fill the text fields and
        // promotionPic the image. Because this layout has its own listener, a click inside it
        // opens promotionUrl instead of reaching the outer card listener.
        val ad = findViewById<View>(R.id.ad_layout)
        ad.visibility = View.VISIBLE
        ad.setOnClickListener {
            UrlRouter.openUrl(status.promotionUrl, context)
        }
    }

    private fun bindCommentCount() {
        val view = findViewById<TextView>(R.id.comment_count)
        view.visibility = View.VISIBLE
        // The resource string serves as a format pattern, with commentsCount as its argument.
        val text = ResourceUtils.getString(R.string.related_comments)
        // 微贴底部的“关联评论”
        view.text = String.format(text, status.commentsCount)
    }

    /**
     * Resets all four card containers so a reused view never keeps an earlier status's card next
     * to the new one.
     */
    private fun hideAllCards() {
        findViewById<StatusCardNews>(R.id.news_layout).visibility = View.GONE
        findViewById<View>(R.id.article_card).visibility = View.GONE
        findViewById<View>(R.id.ad_layout).visibility = View.GONE
        findViewById<View>(R.id.normal_card).visibility = View.GONE
    }
}
