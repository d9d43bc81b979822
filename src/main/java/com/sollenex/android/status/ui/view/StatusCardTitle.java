/*
 * Shows a status's title in one bold view of at most two lines, choosing the text in bind from the
 * status's fields.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.community.model.Status;

/**
 * The title of a status, in bold: the prepared title, else the topic title or the title.
 */
public class StatusCardTitle extends StatusCardView {

    private final TextView titleView;

    public StatusCardTitle(Context context) {
        this(context, null);
    }

    public StatusCardTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = addText(17, 0, 2);
        titleView.setTypeface(null, Typeface.BOLD);
    }

    public void bind(Status status) {
        Status.PreparedShowObj prepared = status.getPreparedShowObj();
        // The prepared title is used as it is, without passing through Html.fromHtml again.
        if (prepared != null && prepared.titleFromHtml != null) {
            titleView.setText(prepared.titleFromHtml);
        } else {
            // A non-null topic title wins even when it is empty; only when both are null is the
            // view cleared.
            String title = status.getTopicTitle() != null ? status.getTopicTitle() : status.getTitle();
            titleView.setText(title != null ? Html.fromHtml(title) : "");
        }
    }
}
