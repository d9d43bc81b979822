/*
 * Binds each view field of CommentDetailActivity to a view looked up by id under a given root
 * view, and later clears those fields. The constructor looks up all 21 ids in one pass using
 * ButterKnife's required lookups, so a layout that lacks any of these ids throws during
 * construction. The typed lookups also fail if the view found is not of the expected class. unbind
 * clears the target reference and every field the constructor set, so it works once and a second
 * call throws.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBTextViewWithExpand;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class CommentDetailActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity from construction until unbind; a null value means the bindings have
     * already been cleared.
     */
    private CommentDetailActivity target;

    @UiThread
    public CommentDetailActivity_ViewBinding(CommentDetailActivity commentDetailActivity, View view) {
        this.target = commentDetailActivity;
        // The quoted text names the field in the error thrown when the id is absent. The three
        // untyped lookups (stickyHeader, toolBar, shareComment) return a plain View, so those
        // fields need no particular widget class.
        commentDetailActivity.stickyHeader = Utils.findRequiredView(view, R.id.sticky_header, "field 'stickyHeader'");
        commentDetailActivity.toolBar = Utils.findRequiredView(view, R.id.middle_tool_bar, "field 'toolBar'");
        // findRequiredViewAsType also casts the view to the given class, so a layout change that
        // swaps the widget type fails here rather than later at first use.
        commentDetailActivity.mTitleLayout = Utils.findRequiredViewAsType(view, R.id.title_layout, "field 'mTitleLayout'", RelativeLayout.class);
        commentDetailActivity.userProfile = Utils.findRequiredViewAsType(view, R.id.user_profile, "field 'userProfile'", NetImageView.class);
        commentDetailActivity.userName = Utils.findRequiredViewAsType(view, R.id.user_name, "field 'userName'", TextView.class);
        commentDetailActivity.userRemark = Utils.findRequiredViewAsType(view, R.id.user_remark, "field 'userRemark'", TextView.class);
        commentDetailActivity.userVerify = Utils.findRequiredViewAsType(view, R.id.user_verify, "field 'userVerify'", UserVerifiedIconsView.class);
        commentDetailActivity.createAt = Utils.findRequiredViewAsType(view, R.id.create_at, "field 'createAt'", TextView.class);
        commentDetailActivity.replyTextView = Utils.findRequiredViewAsType(view, R.id.comment_reply_text, "field 'replyTextView'", SNBTextViewWithExpand.class);
        commentDetailActivity.commentTextView = Utils.findRequiredViewAsType(view, R.id.comment_text, "field 'commentTextView'", SnowBallTextView.class);
        commentDetailActivity.commentDisclaimer = Utils.findRequiredViewAsType(view, R.id.comment_disclaimer_text, "field 'commentDisclaimer'", SnowBallTextView.class);
        commentDetailActivity.commentImage = Utils.findRequiredViewAsType(view, R.id.comment_image, "field 'commentImage'", ImageView.class);
        commentDetailActivity.commentImageGif = Utils.findRequiredViewAsType(view, R.id.comment_image_gif, "field 'commentImageGif'", ImageView.class);
        commentDetailActivity.writeCommentView = Utils.findRequiredViewAsType(view, R.id.bottom_menu_write_comment, "field 'writeCommentView'", RelativeLayout.class);
        commentDetailActivity.commentHintView = Utils.findRequiredViewAsType(view, R.id.bottom_menu_comment_hint, "field 'commentHintView'", TextView.class);
        commentDetailActivity.likeView = Utils.findRequiredViewAsType(view, R.id.bottom_menu_like_status, "field 'likeView'", FrameLayout.class);
        commentDetailActivity.likeCountView = Utils.findRequiredViewAsType(view, R.id.bottom_menu_like_count, "field 'likeCountView'", TextView.class);
        commentDetailActivity.likeIcon = Utils.findRequiredViewAsType(view, R.id.bottom_menu_like_icon, "field 'likeIcon'", ImageView.class);
        commentDetailActivity.shareComment = Utils.findRequiredView(view, R.id.bottom_menu_share_comment, "field 'shareComment'");
        commentDetailActivity.mCloseIv = Utils.findRequiredViewAsType(view, R.id.iv_close, "field 'mCloseIv'", ImageView.class);
        // This is the last of the 21 lookups. Any field added to the activity needs a lookup here
        // and a matching null assignment in unbind.
        commentDetailActivity.mCommentDetailRootView = Utils.findRequiredViewAsType(view, R.id.comment_detail_root_view, "field 'mCommentDetailRootView'", LinearLayout.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        // The activity is copied into a local so that its fields can still be cleared after target
        // is set to null below.
        CommentDetailActivity commentDetailActivity = this.target;
        // Because target is set to null right after this check, a second call to unbind lands here
        // and throws.
        if (commentDetailActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Every field set in the constructor is nulled, so the activity keeps no references to the
        // views once it is unbound.
        commentDetailActivity.stickyHeader = null;
        commentDetailActivity.toolBar = null;
        commentDetailActivity.mTitleLayout = null;
        commentDetailActivity.userProfile = null;
        commentDetailActivity.userName = null;
        commentDetailActivity.userRemark = null;
        commentDetailActivity.userVerify = null;
        commentDetailActivity.createAt = null;
        commentDetailActivity.replyTextView = null;
        commentDetailActivity.commentTextView = null;
        commentDetailActivity.commentDisclaimer = null;
        commentDetailActivity.commentImage = null;
        commentDetailActivity.commentImageGif = null;
        commentDetailActivity.writeCommentView = null;
        commentDetailActivity.commentHintView = null;
        commentDetailActivity.likeView = null;
        commentDetailActivity.likeCountView = null;
        commentDetailActivity.likeIcon = null;
        commentDetailActivity.shareComment = null;
        commentDetailActivity.mCloseIv = null;
        commentDetailActivity.mCommentDetailRootView = null;
    }
}
