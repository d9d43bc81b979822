/*
 * Binds the views of one comment-reply row to the fields of a CommentReplyListAdapter.ViewHolder,
 * and later releases them. The constructor looks up each field once by resource id, and unbind
 * clears the same fields. The holder reference is the only state kept between the two calls, so
 * unbind can succeed only once per binding.
 */
package com.sollenex.android.community.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class CommentReplyListAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Assigned in the constructor and set to null by unbind; a null value here means the bindings
     * were already cleared.
     */
    private com.sollenex.android.community.adapter.CommentReplyListAdapter.ViewHolder holder;

    @UiThread
    public CommentReplyListAdapter$ViewHolder_ViewBinding(com.sollenex.android.community.adapter.CommentReplyListAdapter.ViewHolder holder, View view) {
        this.holder = holder;
        // Utils.findRequiredViewAsType throws if the id is missing from the row view or the view
        // has another class. The quoted field name is only used in that exception message.
        holder.commentUserProfile = Utils.findRequiredViewAsType(view, R.id.comment_user_profile, "field 'commentUserProfile'", NetImageView.class);
        holder.commentUserName = Utils.findRequiredViewAsType(view, R.id.comment_user_name, "field 'commentUserName'", TextView.class);
        holder.commentUserRemark = Utils.findRequiredViewAsType(view, R.id.comment_user_remark, "field 'commentUserRemark'", TextView.class);
        holder.commentVerifiedIcons = Utils.findRequiredViewAsType(view, R.id.comment_verified_icons, "field 'commentVerifiedIcons'", UserVerifiedIconsView.class);
        holder.commentCreatedAt = Utils.findRequiredViewAsType(view, R.id.comment_created_at, "field 'commentCreatedAt'", TextView.class);
        holder.replyComment = Utils.findRequiredViewAsType(view, R.id.reply_comment, "field 'replyComment'", ImageView.class);
        holder.commentText = Utils.findRequiredViewAsType(view, R.id.comment_text, "field 'commentText'", SnowBallTextView.class);
        holder.commentImage = Utils.findRequiredViewAsType(view, R.id.comment_image, "field 'commentImage'", ImageView.class);
        holder.commentImageGif = Utils.findRequiredViewAsType(view, R.id.comment_image_gif, "field 'commentImageGif'", ImageView.class);
        // replyContainer and likeView are bound as plain View, so no type check is made for them.
        holder.replyContainer = Utils.findRequiredView(view, R.id.reply_container, "field 'replyContainer'");
        holder.replyContent = Utils.findRequiredViewAsType(view, R.id.reply_content, "field 'replyContent'", SnowBallTextView.class);
        holder.replyImage = Utils.findRequiredViewAsType(view, R.id.reply_image, "field 'replyImage'", ImageView.class);
        holder.likeView = Utils.findRequiredView(view, R.id.like_view, "field 'likeView'");
    }

    @CallSuper
    @Override
    public void unbind() {
        // Reads the field into a local so it can be nulled before the view fields are cleared. A
        // repeated unbind then reaches the null check and throws.
        com.sollenex.android.community.adapter.CommentReplyListAdapter.ViewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.commentUserProfile = null;
        holder.commentUserName = null;
        holder.commentUserRemark = null;
        holder.commentVerifiedIcons = null;
        holder.commentCreatedAt = null;
        holder.replyComment = null;
        holder.commentText = null;
        holder.commentImage = null;
        holder.commentImageGif = null;
        holder.replyContainer = null;
        holder.replyContent = null;
        holder.replyImage = null;
        holder.likeView = null;
    }
}
