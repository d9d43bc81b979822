/*
 * Builds the intents that open the comment editor by class name, the HTML snippets that mark a
 * commenter as the author or a mutual follower, the stored list of editor drafts, and a
 * three-button comment menu. Every way into the editor ends in editor(), which sets write type 1
 * and the post id and adds the addressee and the replied comment only when present. Drafts are one
 * JSON array in AppPreferences; openComment keeps at most one per replied comment or per post.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Where comments are written and read: the comment editor (write type 1) for a post or a reply,
 * the comment's detail screen, its menu, the editor's drafts, and the name tags shown beside
 * commenters (html).
 */
public class CommentNavigator {

    /**
     * These screens are found by class-name string at run time, so renaming either activity breaks
     * these without a compile error.
     */
    static final String EDITOR = "com.sollenex.android.community.PostCommentActivity";
    static final String DETAIL = "com.sollenex.android.community.CommentDetailActivity";

    /** Set by a screen that opens the liked list, so it skips its friend groups once. */
    public static boolean skipFriendshipGroupOnce = false;

    // ---- name tags ----

    public static String getAuthorTag() {
        return " <font color=\"#1E88E5\">(" + res().getString(R.string.shared_tag_author) + ")</font>";
    }

    public static String authorTag() {
        return getAuthorTag();
    }

    public static String getMutualFollowTag() {
        return " <font color=\"#999999\">(" + res().getString(R.string.shared_tag_mutual) + ")</font>";
    }

    public static String mutualFollowTag() {
        return getMutualFollowTag();
    }

    /** The author's badge beside a commenter, without brackets. */
    public static String getAuthorMark() {
        // Same colour as getAuthorTag, only without the parentheses.
        return " <font color=\"#1E88E5\">" + res().getString(R.string.shared_tag_author) + "</font>";
    }

    public static String getMutualFollowMark() {
        return " <font color=\"#999999\">" + res().getString(R.string.shared_tag_mutual) + "</font>";
    }

    public static String getSeparatorMark() {
        return " · ";
    }

    private static android.content.res.Resources res() {
        return com.sollenex.android.commonui.base.ResourceUtils.getResources();
    }

    // ---- the editor ----

    /** Comments on the post. */
    public static void writeComment(Status status, Context context) {
        context.startActivity(editor(context, status.getStatusId(), status.getUser() == null ? null
                : status.getUser().getScreenName(), null));
    }

    public static void navigate(Status status, Context context) {
        writeComment(status, context);
    }

    /** Replies to the comment under the post. */
    public static void replyComment(Comment comment, Status status, Context context) {
        // Without a status, the post id stored on the comment itself is used.
        long statusId = status != null ? status.getStatusId() : comment.getStatusId();
        context.startActivity(editor(context, statusId, comment.getUser() == null ? null
                : comment.getUser().getScreenName(), comment));
    }

    public static void startReply(Comment comment, Status status, Context context) {
        replyComment(comment, status, context);
    }

    public static void openReply(long statusId, Comment comment, Context context) {
        context.startActivity(editor(context, statusId, comment.getUser() == null ? null
                : comment.getUser().getScreenName(), comment));
    }

    /**
     * The addressee and replied-comment extras are left out when null, so the editor sees no such
     * extra at all rather than a null one.
     */
    static Intent editor(Context context, long statusId, String toName, Comment reply) {
        Intent intent = new Intent().setClassName(context, EDITOR)
                .putExtra("extra_write_type", 1)
                .putExtra("extra_status_id", statusId);
        if (toName != null) {
            intent.putExtra("extra_comment_somebody", toName);
        }
        if (reply != null) {
            intent.putExtra("extra_comment", reply);
        }
        // Starting an activity from a non-activity context such as the application context needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Keeps the comment as the editor's draft: it replaces an earlier draft for the same reply
     * (when it replies) or the same post.
     */
    public static void openComment(Comment draft, Context context) {
        // A missing cache reads as "[]", an empty list; a null parse result is also reset to an
        // empty list below.
        ArrayList<Comment> drafts = GsonProvider.INSTANCE.getGson().fromJson(
                AppPreferences.getCommentCache("[]"), new TypeToken<ArrayList<Comment>>() {
                }.getType());
        if (drafts == null) {
            drafts = new ArrayList<>();
        }
        for (Iterator<Comment> it = drafts.iterator(); it.hasNext(); ) {
            Comment old = it.next();
            // Example: a new draft replying to comment 42 removes an old draft with reply id 42; a
            // draft with reply id 0 on post 7 removes only old drafts that also reply to nothing
            // on post 7, so drafts of replies under post 7 stay.
            boolean sameReply = draft.getReplyCommentId() > 0 && old.getReplyCommentId() == draft.getReplyCommentId();
            boolean samePost = draft.getReplyCommentId() <= 0 && old.getReplyCommentId() <= 0
                    && old.getStatusId() == draft.getStatusId();
            if (sameReply || samePost) {
                it.remove();
            }
        }
        // The new draft goes last, after any draft it replaces has been removed.
        drafts.add(draft);
        AppPreferences.setCommentCache(GsonProvider.INSTANCE.getGson().toJson(drafts));
    }

    // ---- the comment's menu ----

    /** Reply, copy the text, or report the comment. */
    public static void showCommentMenu(final Comment comment, final Status status, final Activity activity) {
        // which is the tapped button's index in R.array.shared_comment_menu, so that array must
        // stay in the order reply, copy, report.
        CommonDialog.create(activity, (dialog, which) -> {
            if (which == 0) {
                replyComment(comment, status, activity);
            } else if (which == 1) {
                // The comment text is HTML, so it is rendered to plain text before copying; a null
                // text copies an empty string.
                ClipboardHelper.copy(activity, Html.fromHtml(comment.getText() == null ? "" : comment.getText()).toString());
                ToastUtils.show(R.string.shared_copied);
            } else if (which == 2) {
                ReportUtils.report(activity, comment.getId(), 1);
            }
        }).withButtons(Arrays.asList(activity.getResources().getStringArray(R.array.shared_comment_menu))).show();
    }
}
