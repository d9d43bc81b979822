package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;

import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PaidMention;

/**
 * What the comment menu asks of a comment: its reward page, and the state of a paid question.
 */
public class CommentHelper {

    public static Intent buildRewardIntent(Context context, long commentId) {
        return StatusUtils.createRewardIntent(context, commentId);
    }

    /** The state of the comment's paid mention ("UNANSWERED", ...), or null for a plain comment. */
    public static String getReplyStatus(Comment comment) {
        if (comment.getPaidMention() == null || comment.getPaidMention().isEmpty()) {
            return null;
        }
        PaidMention mention = comment.getPaidMention().get(0);
        return mention.getState();
    }
}
