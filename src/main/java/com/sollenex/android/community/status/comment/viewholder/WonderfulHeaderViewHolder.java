/*
 * Fills the header above the wonderful section with a count, using answer wording when the status
 * has an offer and comment wording otherwise.
 */
package com.sollenex.android.community.status.comment.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

public class WonderfulHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerText;

    public WonderfulHeaderViewHolder(@NonNull View itemView) {
        super(itemView);

        headerText = itemView.findViewById(R.id.wonderful_comments_header);
    }

    public void bindWonderfulHeader(Status status, int wonderfulCount) {
        // status must not be null, since getOffer is called without a check. Both branches format
        // the same integer with Locale.CHINA, so a count of 3 prints as 3 in either template and
        // only the resource string differs.
        if (status.getOffer() != null) {
            headerText.setText(String.format(Locale.CHINA,
                    ResourceUtils.getString(R.string.status_detail_wonderful_answer_count),
                    wonderfulCount));
        } else {
            headerText.setText(String.format(Locale.CHINA,
                    ResourceUtils.getString(R.string.status_detail_wonderful_comment_count),
                    wonderfulCount));
        }
    }
}
