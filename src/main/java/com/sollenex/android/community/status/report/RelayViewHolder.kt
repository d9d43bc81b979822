/*
 * Fills one relay row from a relay and its parent status. The row shows the relaying user's
 * avatar, tagged name, remark and verification icons, plus the relay time and its HTML
 * description. User fields are set only when the relay has a user. The icons are sized in a task
 * posted to run after layout, so they fit the width the name leaves.
 */
package com.sollenex.android.community.status.report

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.CommentNavigator
import com.sollenex.android.base.util.DateUtils
import com.sollenex.android.base.util.FontSizeUtil
import com.sollenex.android.base.util.ImageUtil
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StringUtils
import com.sollenex.android.common.widget.SnowBallTextView
import com.sollenex.android.common.widget.UserVerifiedIconsView
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusRelay
import java.util.Date
import java.util.Locale

class RelayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatar: NetImageView = itemView.findViewById(R.id.comment_profileImage)
    private val screenName: TextView = itemView.findViewById(R.id.screen_name)
    private val remark: TextView = itemView.findViewById(R.id.user_remark)
    private val verifiedIcons: UserVerifiedIconsView = itemView.findViewById(R.id.verified_icons_view)
    private val description: SnowBallTextView = itemView.findViewById(R.id.description_text)
    private val createdAt: TextView = itemView.findViewById(R.id.created_at)
    private val userLayout: RelativeLayout = itemView.findViewById(R.id.user_layout)

    /**
     * fontSizeLevel sets both the image size inside the description and its text size in dip.
     */
    fun bind(relay: StatusRelay.Relay, status: Status, fontSizeLevel: Int) {
        relay.user?.let { user ->
            ImageUtil.displayImage(avatar, user.profileImageWidth_100)
            // The author tag wins over the mutual-follow tag because it is checked first. Other
            // users get a name built from the user, the relay time and the row's current width.
            when {
                user.userId == status.userId -> {
                    val name = user.screenName + CommentNavigator.authorTag()
                    screenName.text = SNBHtmlUtil.fromHtmlForView(name, itemView.context, screenName)
                }
                user.isFollowMe && user.isFollowing -> {
                    val name = user.screenName + CommentNavigator.mutualFollowTag()
                    screenName.text = SNBHtmlUtil.fromHtmlForView(name, itemView.context, screenName)
                }
                else -> screenName.text = StringUtils.buildScreenName(user, Date(relay.createdAt), itemView.width)
            }

            if (!TextUtils.isEmpty(user.remark)) {
                // A remark X shows as "(X)". An empty or null remark hides the view with GONE, so
                // it takes no space.
                remark.text = String.format(Locale.CHINA, "(%s)", user.remark)
                remark.visibility = View.VISIBLE
            } else {
                remark.visibility = View.GONE
            }

            // INVISIBLE keeps the icons' space while hiding them until the posted task has sized
            // and filled them.
            verifiedIcons.visibility = View.INVISIBLE
            // Icons get the width left beside the screen name once it is measured
            screenName.post {
                // For example, a 300 px user row with a 180 px name leaves 120 px for the icons.
                val maxWidth = userLayout.measuredWidth - screenName.measuredWidth
                verifiedIcons.setMaxWidth(maxWidth)
                verifiedIcons.setVerifiedFlags(user.verifiedFlags)
                verifiedIcons.visibility = View.VISIBLE
            }
        }

        createdAt.text = DateUtils.formatDate(Date(relay.createdAt), itemView.context)
        description.text = SNBHtmlUtil.fromHtml(relay.description, itemView.context, true, FontSizeUtil.getImageSize(fontSizeLevel))
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTextSize(fontSizeLevel).toFloat())
    }

    companion object {

    }
}
