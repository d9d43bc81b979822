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

    default void onSimpleAction() {
    }

    default void onUserAction(long uid, String userScreenName) {
    }

    default void onTargetAction(long targetId) {
    }

    default void onExtraAction() {
    }

    /** A comment's state changed through its menu (state as the server names it). */
    default void onCommentStateChanged(long commentId, String state) {
    }

    default void onCommentUpdated(long commentId) {
    }
}
