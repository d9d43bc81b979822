/*
 * Connects StatusDetailBottomMenu's annotated view fields to the views of an inflated tree and
 * later disconnects them. The constructor looks up each view by id under the given source view and
 * stores it in the matching field of the target; unbind clears those fields and the stored target,
 * after which a second unbind throws. One instance serves one binding, so unbind is the last call
 * made on it.
 */
package com.sollenex.android.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusDetailBottomMenu_ViewBinding implements Unbinder {
    private StatusDetailBottomMenu target;

    @UiThread
    public StatusDetailBottomMenu_ViewBinding(StatusDetailBottomMenu target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing under source or the view is not of
        // the requested class; the quoted field description names the field in that error.
        target.writeCommentView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_write_comment, "field 'writeCommentView'", RelativeLayout.class);
        target.commentHintView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_hint, "field 'commentHintView'", TextView.class);
        target.commentContainer = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_container, "field 'commentContainer'", FrameLayout.class);
        target.commentGroup = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_group, "field 'commentGroup'", FrameLayout.class);
        target.commentCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_count, "field 'commentCountView'", ImageView.class);
        target.contentGroup = Utils.findRequiredViewAsType(source, R.id.bottom_menu_content_group, "field 'contentGroup'", FrameLayout.class);
        target.reTweetView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_retweet_status, "field 'reTweetView'", FrameLayout.class);
        target.reTweetCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_retweet_count, "field 'reTweetCountView'", TextView.class);
        target.likeView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_status, "field 'likeView'", FrameLayout.class);
        target.likeCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_count, "field 'likeCountView'", TextView.class);
        target.likeIcon = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_icon, "field 'likeIcon'", ImageView.class);
        target.shareView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_share, "field 'shareView'", FrameLayout.class);
        target.shareCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_share_count, "field 'shareCountView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusDetailBottomMenu target = this.target;
        // The target reference doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so a repeated unbind reaches the throw above.
        this.target = null;

        // Nulling the fields lets the views be released while the menu object itself is still
        // referenced; using any of them afterwards gives a NullPointerException.
        target.writeCommentView = null;
        target.commentHintView = null;
        target.commentContainer = null;
        target.commentGroup = null;
        target.commentCountView = null;
        target.contentGroup = null;
        target.reTweetView = null;
        target.reTweetCountView = null;
        target.likeView = null;
        target.likeCountView = null;
        target.likeIcon = null;
        target.shareView = null;
        target.shareCountView = null;
    }
}
