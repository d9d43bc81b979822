package com.sollenex.android.base.util;

import android.content.Context;

import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

/**
 * Opens the comment editor as a reply to a comment.
 */
public class ReplyHelper {

    public static void navigateToReply(Comment comment, Status status, Context context) {
        CommentNavigator.replyComment(comment, status, context);
    }
}
