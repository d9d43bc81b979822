package com.sollenex.android.community;

/**
 * What a comment list reports of the actions taken on its comments. Each report is optional:
 * a listener overrides the ones it follows.
 */
public interface CommentActionCallback {

    /** A comment's detail was opened. */
    default void onDetailOpened() {
    }

    /** A comment's like was tapped. */
    default void onLikeClicked() {
    }

    /** A comment's reply was tapped. */
    default void onSimpleAction() {
        onReplyClick();
    }

    /** A comment's user was tapped. */
    default void onUserAction(long uid, String userScreenName) {
        onUserClick(uid, userScreenName);
    }

    /** The comment that a comment replies to was tapped. */
    default void onTargetAction(long targetId) {
        onReplyCommentClick(targetId);
    }

    /** A comment's long text was expanded. */
    default void onExtraAction() {
        onExpandClick();
    }

    default void onReplyClick() {
    }

    default void onUserClick(long userId, String screenName) {
    }

    default void onReplyCommentClick(long replyCommentId) {
    }

    default void onExpandClick() {
    }

    /** A comment's state changed through its menu (state as the server names it). */
    default void onCommentStateChanged(long commentId, String state) {
    }

    default void onCommentUpdated(long commentId) {
    }
}
