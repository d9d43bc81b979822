/*
 * Shows an empty-state row with a caller-supplied description and image resource. Both views are
 * found once in the constructor and set on each bind.
 */
package com.sollenex.android.community.status.comment.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    private TextView emptyDescText;
    private ImageView imageView;

    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);

        emptyDescText = itemView.findViewById(R.id.empty_desc);
        imageView = itemView.findViewById(R.id.image);
    }

    public void bindEmpty(String emptyText, int imageRes) {
        // The item view is forced visible on each bind, so a holder whose view was hidden before
        // reuse shows again.
        itemView.setVisibility(View.VISIBLE);
        emptyDescText.setText(emptyText);
        imageView.setImageResource(imageRes);
    }
}
