/*
 * Static helpers for binding comments to views and keeping lists in sync. updateLikeView styles a
 * like button from a comment's liked state and count. prepareShowObj precomputes display data
 * (formatted time, an optional gray disclaimer, the HTML-rendered body) and stores it on the
 * comment. mergeComment copies reply and like state from one comment into the list entry with the
 * same id.
 */
package com.sollenex.android.community.status.comment.inner;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.community.model.Comment;

import java.util.List;
import java.util.Locale;

public class CommentViewHelper {
    public static void updateLikeView(View likeView, Comment comment, boolean isLikeAction) {
        // 更新点赞按钮的样式
        likeView.setSelected(comment.isLiked());

        // The attributes are read by index, so index 0 is the normal icon and index 1 the
        // highlighted one; a missing attribute yields resource id 0.
        int[] attrs = new int[] {R.attr.attr_comment_icon_like, R.attr.attr_comment_icon_like_highlight};
        TypedArray ta = likeView.getContext().getTheme().obtainStyledAttributes(attrs);
        ImageView likeIcon = likeView.findViewById(R.id.like_icon);
        // 如果点赞了，播放点赞动画
        if (comment.isLiked()) {
            likeIcon.setImageResource(ta.getResourceId(1, 0));
            // The animation plays only for a fresh like action, so rebinding an already liked row
            // shows the highlighted icon without replaying it.
            if (isLikeAction) {
                Animation likeAnim = AnimationUtils.loadAnimation(likeView.getContext(), R.anim.like_click_anim);
                likeIcon.startAnimation(likeAnim);
            }
        } else {
            likeIcon.setImageResource(ta.getResourceId(0, 0));
        }

        // TypedArray must be recycled once both icon ids have been read.
        ta.recycle();

        TextView likeCountTV = likeView.findViewById(R.id.like_count);
        if (comment.getLikeCount() > 0) {
            likeCountTV.setVisibility(View.VISIBLE);
            likeCountTV.setText(String.valueOf(comment.getLikeCount()));
        } else {
            // INVISIBLE keeps the count's space in the layout, unlike GONE.
            likeCountTV.setVisibility(View.INVISIBLE);
        }
    }

    public static void prepareShowObj(Context context, Comment comment, int mPostStatusFontSizeLevel) {
        Comment.PreparedShowObj prepared = new Comment.PreparedShowObj();
        prepared.createdAtFormated = DateUtils.formatTime(comment.getCreatedAt(), context);
        if (comment.getText() != null) {
            String text = comment.getText();

            if (comment.isRefused() || comment.isAnswer()) {
                // The answer disclaimer is loaded first and is replaced for refused comments, so a
                // comment that is both refused and an answer gets the refused text.
                String disclaimer = SnowballPreferences.getAnswerDisclaimer(context, "");
                if (comment.isRefused()) {
                    disclaimer = SnowballPreferences.getRefusedDisclaimer(context, "");
                }
                if (!NumberFormatUtil.isEmpty(disclaimer)) {
                    // One leading and one trailing full-width parenthesis are stripped only when
                    // both are present, so "（x）" becomes "x".
                    if (disclaimer.startsWith("（") && disclaimer.endsWith("）")) {
                        disclaimer = disclaimer.replaceFirst("（", "");
                        disclaimer = disclaimer.substring(0, disclaimer.length() - 1);
                    }
                    String disclaimerFormated = String.format(Locale.CHINA, "<font color=\"#aaaaaa\">%s</font>", disclaimer);
                    prepared.disclaimer = disclaimerFormated;
                }
            }
            int textSize = FontSizeUtil.getTextSize(mPostStatusFontSizeLevel);
            prepared.textFromHtml = SNBHtmlUtil.fromHtml(text, context, true, textSize);
        }

        // The prepared object is attached even when the text is null; it then carries only the
        // formatted time.
        comment.setPreparedShowObj(prepared);
    }

    public static boolean mergeComment(List<Comment> comments, Comment oldComment) {
        for (Comment comt : comments) {
            // Matching is by id, and the first match decides the result, since the method returns
            // right away.
            if (comt.getId() == oldComment.getId()) {
                boolean isChanged = false;
                if (comt.getReplyCount() != oldComment.getReplyCount()) {
                    // 只有没有回复评论时才更新回复数
                    if (comt.getReplyComment() == null) {
                        comt.setReplyCount(oldComment.getReplyCount());
                        isChanged = true;
                    }
                }

                // 如果点赞状态改变，则同步点赞状态和点赞数。
                if (comt.isLiked() != oldComment.isLiked()) {
                    comt.setLiked(oldComment.isLiked());
                    comt.setLikeCount(oldComment.getLikeCount());
                    isChanged = true;
                }

                // True only if a field was copied; no id match also gives false, so callers can
                // tell whether the entry changed.
                return isChanged;
            }
        }

        return false;
    }
}
