/*
 * Frame layout for the reward section of a status detail page; every constructor inflates the same
 * layout into it. bindReward fills in the income line and the rewarder avatars only when the
 * status has a positive reward count, and it always wires the reward button and the list click.
 * Avatar bitmaps load asynchronously. Their subscriptions collect in one CompositeDisposable,
 * which is disposed when the view leaves the window. The host Activity is passed in from outside,
 * so the reward screen can be started for a result and the reward list can be opened.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest
import com.rensara.framework.log.debug.Logger
import com.sollenex.android.R
import com.sollenex.android.base.LoginRouter
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtils
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.community.model.RewardCash
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.widget.CircleImageView
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.gear.account.AccountManager
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

class PDRewardView : FrameLayout {

  /**
   * Holds the pending avatar image loads. Once it is disposed in onDetachedFromWindow, RxJava's
   * CompositeDisposable disposes anything added later straight away.
   */
  private val disposables = CompositeDisposable()

  constructor(context: Context) : this(context, null, 0) {}

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    inflate(context, R.layout.post_detail_reward_view, this)
  }

  /**
   * requestCode goes to startActivityForResult, so the caller can pick out the reward result. When
   * rewardCount is 0 or less, the income and list views keep the visibility they already had, from
   * the layout or an earlier bind.
   */
  fun bindReward(status: Status, rewardList: List<RewardCash>?, activity: Activity, requestCode: Int) {
    if (status.rewardCount > 0) {
      updateRewardIncome(status)
      updateRewardList(rewardList)
    }

    setupRewardButton(status, activity, requestCode)
    setupRewardListClick(status, activity)
  }

  /**
   * Shows income only to the author of the status or of its retweeted status. Answers get the
   * answer wording and other own statuses get the general wording. Everyone else, including an
   * owner of a retweeted non-answer who did not write the outer status, sees nothing.
   */
  private fun updateRewardIncome(status: Status) {
    val currentUser = AccountManager.getInstance()
    val currentUserId = currentUser.getCurrentUserId()

    val userId = status.user?.userId
    // The null check stops a status with no author from matching a missing current user id.
    val isOwnStatus = (userId != null && userId == currentUserId)
    val isOwnAnswer = isOwnStatus && "ANSWER" == StatusUtils.getStatusType(status)

    val retweet_userId = status.retweetedStatus?.user?.userId
    val isOwnReTweet = (status.retweetedStatus != null && retweet_userId != null && retweet_userId == currentUserId)
    val isOwnReAnswer = isOwnReTweet && "ANSWER" == StatusUtils.getStatusType(status.retweetedStatus)

    // The amount is treated as hundredths. For example, 1234 becomes 12.34 and shows as ¥12.34
    // through %.2f.
    val rewardAmount = status.rewardAmount.toFloat() / 100
    val rewardIncome = findViewById<TextView>(R.id.reward_income)

    // The answer case is tested first, so an own answer never falls through to the general
    // wording.
    if (isOwnAnswer || isOwnReAnswer) {
      // The HTML string colours only the amount and is parsed into styled text. Locale.CHINA fixes
      // the number format.
      rewardIncome.text = SNBHtmlUtil.fromHtml(String.format(Locale.CHINA, "该问题下您共得到收入 <font color=\"#C0A26F\">¥%.2f</font>", rewardAmount), context)
      rewardIncome.visibility = View.VISIBLE
    } else if (isOwnStatus) {
      rewardIncome.text = SNBHtmlUtil.fromHtml(String.format(Locale.CHINA, "您共得到收入 <font color=\"#C0A26F\">¥%.2f</font>", rewardAmount), context)
      rewardIncome.visibility = View.VISIBLE
    } else {
      rewardIncome.visibility = View.GONE
    }
  }

  /**
   * Public so the list can be refreshed on its own. A null or empty list shows the hint and hides
   * the list.
   */
  fun updateRewardList(rewardList: List<RewardCash>?) {
    if (rewardList != null && rewardList.isNotEmpty()) {

      val rewardList_ = rewardList!!
      findViewById<View>(R.id.reward_list).visibility = View.VISIBLE
      findViewById<View>(R.id.reward_hint).visibility = View.GONE

      // The label names only the first rewarder. With several, it adds the total count, so 3
      // rewarders give "<name> 等3人打赏".
      val name = rewardList_[0].name
      if (rewardList_.size > 1) {
        findViewById<TextView>(R.id.reward_user).text = String.format(Locale.CHINA, "%s 等%d人打赏", name, rewardList_.size)
      } else {
        findViewById<TextView>(R.id.reward_user).text = String.format(Locale.CHINA, "%s 打赏", name)
      }

      // At most five avatars, stacked from the right with a fixed overlap offset
      val layout = findViewById<RelativeLayout>(R.id.layout_images)
      val offset = DisplayUtils.dp2px(12f)
      // Caps the avatars at five, so 8 rewarders still draw 5.
      val size = if (rewardList_.size <= 5) rewardList_.size else 5
      // Clears old avatars so that rebinding does not stack new ones on top.
      layout.removeAllViews()
      (size - 1 downTo 0).forEach {
        // Index i gets a right margin of (size-i-1) offsets. For size 3, index 2 sits at 0dp,
        // index 1 at 12dp and index 0 at 24dp. Index 0 is added last, so it is drawn over the
        // others.
        val view = createAvatarView(rewardList_[it].smallImageUrl, (size - it - 1) * offset)
        layout.addView(view)
      }

      // The width covers the leftmost avatar's margin plus 20dp. For 3 avatars that is 20 + 2×12 =
      // 44dp.
      val width = (DisplayUtils.dp2px(20.0f) + (size - 1) * offset).toInt()
      layout.layoutParams.width = width
    } else {
      findViewById<View>(R.id.reward_hint).visibility = View.VISIBLE
      findViewById<View>(R.id.reward_list).visibility = View.GONE
    }
  }

  /**
   * Builds an 18dp round avatar aligned to the parent's right. It shows a placeholder drawable
   * until the bitmap arrives, and it keeps the placeholder when imageUrl is null.
   */
  private fun createAvatarView(imageUrl: String?, rightMargin: Float): CircleImageView {
    val width = DisplayUtils.dp2px(18.0f).toInt()
    val height = DisplayUtils.dp2px(18.0f).toInt()
    val layoutParams = RelativeLayout.LayoutParams(width, height)
    layoutParams.setMargins(0, 0, rightMargin.toInt(), 0)
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

    val view = CircleImageView(context!!)
    // The cast requires this view's context to be an Activity; any other context throws
    // ClassCastException here.
    view.setBorderColor(ResourceUtils.getThemeColor(R.attr.attr_blk_level9, context as Activity))
    view.setBorderWidth(DisplayUtils.dp2px(2f).toInt())
    view.layoutParams = layoutParams
    view.setImageDrawable(ResourceUtils.getDrawable(R.drawable.profile_blue_48))

    imageUrl?.let { it ->
      val request = ImageRequest().url(imageUrl)
      val observable = ImageLoader.load(request)
      // The disposable is kept so that detaching cancels a load that has not finished.
      val disposable = observable.subscribe(LoadImageBitmapCallback(view), LoadImageErrorCallback(Logger))
      this.disposables.add(disposable)
    }
    return view
  }

  /**
   * Each click first records a tracking event. If the author id is null, an anonymous user is sent
   * to login and anyone else opens the reward screen with no receiver. If the author is the
   * current user, a toast is shown. Otherwise an anonymous user is sent to login and anyone else
   * opens the reward screen with the author as receiver.
   */
  private fun setupRewardButton(status: Status, activity: Activity, requestCode: Int) {
    val rewardButton = findViewById<TextView>(R.id.reward_button)
    rewardButton.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        val userId = status.user?.userId
        // Tracked on every click, before the login and self checks.
        val trackEvent = TrackEvent(1700, 9)
        trackEvent.addProperty("status_id", "${status.statusId}")
        trackEvent.addProperty("author_id", "$userId")
        trackEvent.addProperty("source", status.from)
        EventTracker.track(trackEvent)
        val currentUser = AccountManager.getInstance()
        val currentUserId = currentUser.getCurrentUserId()
        if (userId == null) {
          if (AccountManager.getInstance().isAnonymous()) {
            LoginRouter.startLogin(activity)
          } else {
            val intent = StatusUtils.getRewardIntent(activity, status.statusId)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.default_fade_out)
          }
        } else {
          // Authors cannot reward their own status
          if (currentUserId == userId) {
            Toast.makeText(context, "不能给自己打赏", Toast.LENGTH_SHORT).show()
          } else {
            if (AccountManager.getInstance().isAnonymous()) {
              LoginRouter.startLogin(activity)
            } else {
              val intent = StatusUtils.getRewardIntent(activity, status.statusId)
              // The receiver id travels as a string extra.
              intent.putExtra("extra_receiver", userId.toString())
              activity.startActivityForResult(intent, requestCode)
              activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.default_fade_out)
            }
          }
        }
      }
    })
  }

  private fun setupRewardListClick(status: Status, activity: Activity) {
    val rewardListView = findViewById<View>(R.id.reward_list)
    rewardListView.setOnClickListener(RewardListClickListener(status, activity))
  }

  /**
   * Cancels pending avatar loads so that no bitmap is set after the view leaves the window. The
   * isDisposed check skips a second dispose.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if (!this.disposables.isDisposed) {
      this.disposables.dispose()
    }
  }
}
