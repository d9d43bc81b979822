/*
 * Renders the title row above the best answers in a status's comment list. When the status carries
 * an offer, it shows a formatted best-answer count and picks a text color by night mode. Otherwise
 * it shows the plain reply label.
 */
package com.sollenex.android.community.status.comment.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

public class BestAnswerTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView titleText;

    public BestAnswerTitleViewHolder(@NonNull View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.payment_answer_title);
    }

    public void bindBestAnswerTitle(Status status, int realBestAnswerCount) {
        // status must not be null, since getOffer is called without a check. The count shown comes
        // from the caller, not from the status.
        if (status.getOffer() != null) {
            titleText.setText(
                    String.format(Locale.CHINA, ResourceUtils.getString(R.string.status_detail_best_answer_count),
                            realBestAnswerCount));

            if (AppEngine.getInstance().isNightMode()) {
                titleText.setTextColor(ResourceUtils.getColor(R.color.blk_level1_night));
            } else {
                titleText.setTextColor(ResourceUtils.getColor(R.color.blk_level1));
            }
        } else {
            titleText.setText(ResourceUtils.getString(R.string.status_detail_reply));
        }
    }
}
