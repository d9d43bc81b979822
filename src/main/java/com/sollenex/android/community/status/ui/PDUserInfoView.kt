/*
 * Shows a post author's avatar, name, remark, verification icons, post time and source, and follow
 * buttons on a post detail page. bindStatus must run first, because it sets the lateinit user and
 * the watchlist-mode flag that updateFollowState reads later. Calling updateFollowState before any
 * bind throws. bindStatus only sets the two buttons' texts and the follow button's visibility.
 * updateFollowState sets the visibility of both buttons from the new state.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.DateUtils
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.base.util.StatusUtils
import com.sollenex.android.common.widget.UserVerifiedIconsView
import com.sollenex.android.commonui.base.SNBResource
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.status.StatusNavigation
import com.sollenex.gear.account.SNBAccountManager
import com.sollenex.temp.AppBaseActivity

/**
 * 帖子详情页用户信息view
 */

class PDUserInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by bindStatus; updateFollowState changes its isFollowing in place.
     */
    private lateinit var user: User

    /**
     * 自选模式
     */
    private var inWatchlistMode: Boolean = false
    private var hostActivity: AppBaseActivity? = null

    init {
        View.inflate(context, R.layout.post_detail_user_info_view, this)
    }

    /**
     * 绑定帖子
     */
    fun bindStatus(status: Status, activity: AppBaseActivity) {
        user = status.user
        hostActivity = activity

        // The source is formatted into its own template first, and that result fills the
        // time_and_source template together with the formatted creation date.
        val sourceTimeText = String.format(SNBResource.getString(R.string.time_and_source), DateUtils.formatDate(status.createdAt),
                String.format(SNBResource.getString(R.string.source), StatusUtils.formatSource(status.source)))
        findViewById<TextView>(R.id.time_and_source).text = sourceTimeText
        // Everything below runs only when the status has a user. inWatchlistMode is true for a
        // user whose id is 0 and whose screen name is not empty. For example, userId 0 with a name
        // gives true, and userId 0 with an empty name gives false.
        status.user?.let {u ->
            inWatchlistMode = u.userId == 0L && !TextUtils.isEmpty(u.screenName)
            //如果是作者自己的微博则显示浏览次数
            val isSelf = u.userId == SNBAccountManager.getInstance().getCurrentUserId()
            // The view count is shown only to the author, and only on posts that are not private.
            if (isSelf && !status.isPrivate) {
                val view = findViewById<TextView>(R.id.view_count)
                view.text = NumberFormatUtil.formatCount(status.viewCount.toDouble())
                val layout = findViewById<View>(R.id.status_view_count)
                layout.visibility = View.VISIBLE
            }

            findViewById<NetImageView>(R.id.profile_image).loadImage(u.profileImageWidth_100)
            // Tapping anywhere in this view opens the post's author through StatusNavigation.
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    StatusNavigation.openAuthor(status, context)
                }
            })
            findViewById<TextView>(R.id.mark_view).text = u.remark
            findViewById<UserVerifiedIconsView>(R.id.vImage).setVerifiedFlags(u.verifiedFlags)
            findViewById<TextView>(R.id.screen_name).text = u.screenName

            val following = u.isFollowing
            val followView = findViewById<TextView>(R.id.follow_btn)
            // In watchlist mode the buttons read as add to or remove from watchlist instead of
            // follow and followed.
            followView.text = if (inWatchlistMode) "加自选" else "关注"
            // The follow button is hidden when the user is already followed, is the current user,
            // or is in watchlist mode. For example, false, false, false shows it.
            followView.visibility = if (following || isSelf || inWatchlistMode) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.followed_btn).text = if (inWatchlistMode) "取消自选" else "已关注"
        }

    }

    /**
     * 显示or隐藏头像右边的关注按钮
     */
    fun updateFollowState(isFollowing: Boolean, isSelf: Boolean) {
        // Writes the new state into the bound user so later checks agree; this needs bindStatus to
        // have run, since user is lateinit.
        user.isFollowing = isFollowing
        findViewById<View>(R.id.follow_btn).visibility = if(user.isFollowing || isSelf || inWatchlistMode) View.GONE else View.VISIBLE
        // The followed button shows only for a followed author who is not the current user. Unlike
        // the follow button, watchlist mode does not hide it here.
        findViewById<View>(R.id.followed_btn).visibility = if (user.isFollowing && !isSelf) View.VISIBLE else View.GONE
    }
}
