/*
 * The body of a post detail page, built from a Status. It always shows the parsed text with inline
 * pictures. Depending on the status flags, it also shows an answer disclaimer, a conversation
 * link, a multi-picture grid, the reposted status, a bonus entry and a bounty panel. bindStatus
 * must be called first, because it sets the lateinit status and activity. bindOffer and the click
 * handlers read those fields later. bindNews does not depend on them.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.preferences.AppPreferences
import com.sollenex.android.base.util.CommentNavigator
import com.sollenex.android.base.util.DateUtils
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtils
import com.sollenex.android.base.util.TextParser
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.WebViewActivity
import com.sollenex.android.community.CommentTalksActivity
import com.sollenex.android.community.model.Offer
import com.sollenex.android.community.model.SNBTextItem
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusNews
import com.sollenex.android.community.widget.SNBStatusView
import com.sollenex.android.commonui.base.SNBResource
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.gear.account.SNBAccountManager
import java.util.Locale

class PDContentView : FrameLayout {

    private lateinit var status: Status
    /**
     * Remains 1 until bindStatus or setDisplayMode supplies a mode.
     */
    private var displayMode = 1

    private lateinit var activity: Activity

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.post_detail_content_view, this)
    }

    fun bindStatus(status: Status, isNews: Boolean, displayMode: Int, activity: Activity) {
        this.status = status
        this.activity = activity
        this.displayMode = displayMode

        bindText(isNews)

        if (status.isAnswer) {
            bindDisclaimer()
        }

        // The talk view's click passes both retweetedStatus and commentId, so all three conditions
        // must hold before the view is shown.
        if (status.talkCount > 1 && status.commentId > 0 && status.retweetedStatus != null) {
            bindTalkView()
        }

        if (status.isSsMultiPic) {
            bindImages()
        }

        if (status.retweetedStatus != null) {
            bindRepost()
        }

        if (status.isBonus) {
            bindBonus()
        }

        // The bounty panel is bound only when the status carries an offer.
        status.offer?.let { bindOffer(it) }
    }

    fun setDisplayMode(mode: Int) {
        displayMode = mode
        // The repost view is updated even when it is hidden, so it is already correct if it is
        // shown later.
        findViewById<PDRepostView>(R.id.repost_view).setMode(displayMode)
        findViewById<SNBStatusView>(R.id.post_text).updateTextSize(displayMode)
    }

    fun setTextMode(i: Int) {
        findViewById<SNBStatusView>(R.id.post_text).computeAndLoad(i)
    }

    private fun bindText(isNews: Boolean) {
        // The list is mutable because the leading cover-picture link may be removed below.
        val items: MutableList<SNBTextItem> = TextParser.parse(status.text)

        //第一项的链接包含封面图时，将其与对应的图片尺寸一起移除
        if (!TextUtils.isEmpty(status.coverPic)) {
            // The parser must return at least one item whenever coverPic is non-empty. An empty
            // list throws IndexOutOfBoundsException.
            val item = items[0]
            if (item.type == 1002) {
                val picUrl = item.url
                // The match is a substring test. For example, coverPic "a.jpg" matches the item
                // URL "x/a.jpg?w=1". The first picture size is removed from the status's own
                // picSizes list, so the change persists on the Status object.
                if (picUrl.contains(status.coverPic)) {
                    items.removeAt(0)
                    status.picSizes.removeAt(0)
                }
            }
        }

        findViewById<SNBStatusView>(R.id.post_text).apply {
            setNews(isNews)

            if (isNews) {
                // News posts get an empty picture list and a null pic, so no inline images are
                // laid out.
                setItems(items, mutableListOf(), null)
            } else {
                val pictures = status.picSizes
                setItems(items, pictures, status.pic)
            }

            visibility = View.VISIBLE
            updateTextSize(displayMode)
            // Runs after setItems and updateTextSize, with 0 as the initial argument. setTextMode
            // passes other values later.
            computeAndLoad(0)
        }
    }

    private fun bindDisclaimer() {
        val disclaimer = findViewById<TextView>(R.id.post_disclaimer)
        var content = AppPreferences.getPayMentionAnswerPostfix(context, "")
        if (status.isRefused) {
            // A refused answer uses the refuse postfix instead of the answer postfix. If the
            // chosen preference is empty, the disclaimer stays hidden.
            content = AppPreferences.getPayMentionRefusePostfix(context, "")
        }
        if (!TextUtils.isEmpty(content)) {
            disclaimer.visibility = View.VISIBLE
            // Full-width parentheses are removed, so "（text）" becomes "text".
            disclaimer.text = content.replace("（", "").replace("）", "")
        }
    }

    private fun bindTalkView() {
        val talkView = findViewById<View>(R.id.view_talk)
        talkView.visibility = View.VISIBLE
        talkView.setOnClickListener {
            val intent = Intent(context, CommentTalksActivity::class.java)
            // The cast to Parcelable? selects the Parcelable overload of putExtra.
            intent.putExtra("extra_status", status.retweetedStatus as Parcelable?)
            intent.putExtra("extra_comment_id", status.commentId)
            context.startActivity(intent)
            EventTracker.track(TrackEvent(1700, 16))
        }
    }

    private fun bindImages() {
        val view = findViewById<PDMultipleImageView>(R.id.multiple_image_view)

        view.visibility = View.VISIBLE
        view.bind(status, activity)
    }

    private fun bindRepost() {
        val view = findViewById<PDRepostView>(R.id.repost_view)

        view.visibility = View.VISIBLE
        // bindStatus calls this only when retweetedStatus is non-null. The parent's from field is
        // copied onto the retweeted status object itself before binding.
        val retweetedStatus = status.retweetedStatus!!
        retweetedStatus.from = status.from
        view.bind(retweetedStatus, displayMode, activity)
    }

    private fun bindBonus() {
        val view = findViewById<View>(R.id.status_bonus)
        view.visibility = View.VISIBLE
        view.setOnClickListener {
            StatusUtils.onBonusClick(status, activity)
        }

        findViewById<TextView>(R.id.status_bonus_name).text = StatusUtils.getBonusName(status.user)
    }

    fun bindOffer(offer: Offer) {
        val view = findViewById<View>(R.id.status_detail_offer_reward)
        view.visibility = View.VISIBLE
        findViewById<View>(R.id.offer_reward_faq).setOnClickListener {
            UrlRouter.route("https://app.example/law/prize/faq", context)
        }

        val bountyTextView = findViewById<TextView>(R.id.status_detail_offer_bt)
        val amountTextView = findViewById<TextView>(R.id.status_detail_offer_amount)
        val detailTextView = findViewById<TextView>(R.id.status_detail_offer_detail)
        val dispenseView = findViewById<View>(R.id.status_detail_offer_dispense)
        // The amount is divided by 100 and shown with two decimals, so 1234 becomes "￥12.34".
        amountTextView.text = String.format(Locale.CHINA, "￥%.2f", offer.amount.toDouble() / 100)
        detailTextView.text = offer.desc
        // A finished offer shows its description, replaces the amount with a fixed ended label,
        // and hides both the bounty button and the dispense panel.
        if (offer.isDone) {
            bountyTextView.visibility = View.GONE
            detailTextView.visibility = View.VISIBLE
            dispenseView.visibility = View.GONE
            amountTextView.text = "悬赏已结束"
        } else {
            val currentUserId = SNBAccountManager.getInstance().userId
            // The author sees the dispense panel with a due time formatted as MM/dd HH:mm. Any
            // other user sees the bounty button, which opens comment navigation for this status.
            if (currentUserId == status.userId) {
                bountyTextView.visibility = View.GONE
                detailTextView.visibility = View.GONE
                dispenseView.visibility = View.VISIBLE
                val dueTimeView: TextView = findViewById(R.id.status_detail_offer_due_time)
                dueTimeView.text = DateUtils.format(offer.dueTime, "MM/dd HH:mm")
            } else {
                bountyTextView.visibility = View.VISIBLE
                bountyTextView.setOnClickListener { CommentNavigator.navigate(status, context) }
            }
        }
    }

    /**
     * Fills the news_source string resource with the URL and source, then renders the result as
     * HTML. Tapping the source opens statusNews.url in WebViewActivity.
     */
    fun bindNews(statusNews: StatusNews) {
        val view = findViewById<View>(R.id.news_info)

        view.visibility = View.VISIBLE
        val newsText = String.format(Locale.CHINA, SNBResource.getString(R.string.news_source),
                statusNews.url, statusNews.source)
        val sourceView = findViewById<TextView>(R.id.news_source)

        sourceView.text = SNBHtmlUtil.fromHtml(newsText, context)
        sourceView.setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("extra_url_path", statusNews.url)
            context.startActivity(intent)
        }
    }
}
