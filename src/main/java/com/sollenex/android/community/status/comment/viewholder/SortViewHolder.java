/*
 * Header row holding the sort control; bind sets its text from the callback's title and sends taps
 * to the callback's onClick.
 */
package com.sollenex.android.community.status.comment.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.status.comment.callback.CommentCallbacks;

public class SortViewHolder extends RecyclerView.ViewHolder {
    TextView sortTextView;

    public SortViewHolder(@NonNull View itemView) {
        super(itemView);
        sortTextView = itemView.findViewById(R.id.sort_comment);
    }

    /**
     * getTitle is read on each bind, so rebinding the row shows the label for the current sort
     * type.
     */
    public void bind(CommentCallbacks.CommentHeaderCallback callback) {
        sortTextView.setText(callback.getTitle());
        sortTextView.setOnClickListener(callback::onClick);
    }
}
