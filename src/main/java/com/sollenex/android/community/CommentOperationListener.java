/*
 * Callback reporting an operation on a comment by id and operation code.
 */
package com.sollenex.android.community;

public interface CommentOperationListener {
    void onCommentOperated(long commentId, int operation);
}
