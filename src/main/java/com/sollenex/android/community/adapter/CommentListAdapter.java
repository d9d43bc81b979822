package com.sollenex.android.community.adapter;

import android.content.Context;

import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.CommentActionCallback;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

/**
 * A list of one status's comments, as the comment menu acts on it: the rows' comments, the status
 * they belong to, and who hears of the actions taken on them.
 */
public abstract class CommentListAdapter extends BaseGroupAdapter<Comment> {

    /** Told of the comment menu's actions. */
    public interface OperationListener {
        void onShareImageRequested(long commentId);

        void onCommentMenuClicked(long commentId, String operation);
    }

    protected Status status;
    protected CommentActionCallback actionListener;
    private OperationListener operationListener;

    public CommentListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setActionListener(CommentActionCallback actionListener) {
        this.actionListener = actionListener;
    }

    public OperationListener getOperationListener() {
        return operationListener;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }
}
