/*
 * Fills each reply row returned by the base adapter. It prepares the comment's display object,
 * then sets the author name, the prepared body and time, and the like count. Tapping the name
 * reports the author to the listener set through setActionListener.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.status.comment.inner.CommentViewHelper;

/**
 * The replies under a comment on its detail page: who wrote each, its text, when, and its likes.
 */
public class CommentAdapter extends CommentListAdapter {

    public CommentAdapter(Context context) {
        super(context, R.layout.comment_detail_reply_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final Comment comment = getItem(position);
        // the copy action of the comment menu reads the prepared text
        CommentViewHelper.prepareShowObj(getContext(), comment, 0);
        Comment.PreparedShowObj shown = comment.getPreparedShowObj();

        TextView user = (TextView) row.findViewById(R.id.comment_reply_user);
        // A comment without a user shows a blank name and its tap does nothing; nothing is
        // reported either while no action listener is set.
        user.setText(comment.getUser() == null ? "" : comment.getUser().getScreenName());
        user.setOnClickListener(v -> {
            if (actionListener != null && comment.getUser() != null) {
                actionListener.onUserAction(comment.getUser().getUserId(), comment.getUser().getScreenName());
            }
        });
        ((TextView) row.findViewById(R.id.comment_reply_body)).setText(shown.textFromHtml);
        ((TextView) row.findViewById(R.id.comment_reply_time)).setText(shown.createdAtFormated);
        ((TextView) row.findViewById(R.id.comment_reply_like)).setText(
                comment.getLikeCount() > 0 ? String.valueOf(comment.getLikeCount()) : "");
        return row;
    }
}
