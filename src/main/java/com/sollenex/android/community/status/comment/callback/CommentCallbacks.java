/*
 * Collects the callback contracts used by the comment list: row actions, the header's sort control
 * and tap target, and the open and close actions of ad comments. AnimationEndListener gives empty
 * bodies for all three animation events, so subclasses override only the ones they need.
 */
package com.sollenex.android.community.status.comment.callback;

import android.view.View;
import android.view.animation.Animation;

import com.sollenex.android.community.model.Comment;

public interface CommentCallbacks {
    interface CommentItemCallback extends com.sollenex.android.community.status.comment.adapter.listener.CommentCallback {
        void onItemClick(View v);

        void onItemLongClick(View v, Comment comment);

        void onReplyClick(Comment comment, int position);

        void onLikeClick(View v, Comment comment);

        void onShareClick(Comment comment);

        void onDeleteClick(Comment comment);

        void onBlockClick(Comment comment);

        void onReportClick(Comment comment);

        void onTopClick(Comment comment);

    }

    /** A comment list's listener of its rows' parts (the talk's adapter). */
    interface Listener extends com.sollenex.android.community.status.comment.adapter.listener.CommentCallback {
    }

    interface CommentHeaderCallback {
        void onClick(View v);

        String getTitle();
    }

    /**
     * Every method is empty; a subclass overriding onAnimationEnd alone gets no-ops for start and
     * repeat.
     */
    class AnimationEndListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * Implemented by whoever handles ad comment rows; CommentViewHolder sends row taps to
     * onOpenComment and close taps to onCloseAd.
     */
    interface CommentPresenter {
        void onOpenComment(Comment comment);

        void onCloseAd(Comment comment);
    }

}
