/*
 * Supplies the comment row kind to a multi-type list adapter, which picks this provider by the
 * type number it returns and inflates the layout it names. For each comment, convert binds that
 * row with the adapter, callback, status and font size level fixed at construction.
 */
package com.sollenex.android.community.provider;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.R;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.status.comment.adapter.listener.CommentCallback;
import com.sollenex.android.community.status.comment.viewholder.CommentViewHolder2;

/**
 * The comment row of a talk (view type 5): the status list's comment row, its parts reporting to
 * the listener.
 */
public class CommentItemProvider extends BaseItemProvider<Comment, BaseViewHolder> {

    private final RecyclerView.Adapter adapter;
    private final CommentCallback listener;
    private final Status status;
    private final int fontSizeLevel;

    public CommentItemProvider(RecyclerView.Adapter adapter, CommentCallback listener, Status status, int fontSizeLevel) {
        this.adapter = adapter;
        this.listener = listener;
        this.status = status;
        this.fontSizeLevel = fontSizeLevel;
    }

    @Override
    public int viewType() {
        return 5;
    }

    @Override
    public int layout() {
        return R.layout.cmy_list_item_comment;
    }

    @Override
    public void convert(BaseViewHolder helper, Comment comment, int position) {
        // A new CommentViewHolder2 wraps the same row view on every bind, so no holder state
        // carries over from one row to the next.
        new CommentViewHolder2(helper.itemView).bind(adapter, listener, status, comment, position, fontSizeLevel, false, false);
    }
}
