package com.sollenex.android.community.status.comment.adapter.listener;

import android.view.View;

import com.sollenex.android.community.model.Comment;

/**
 * What a comment row's parts report to the list that shows it: the row, its image, its like,
 * author, name, more, replies and offer buttons.
 */
public interface CommentCallback {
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
