/*
 * Puts an info text on the left and the counts on the right in one row. bind builds the info from
 * the author's screen name and the prepared date and source labels, skipping any that are missing
 * or empty, and fills the counts from the status's retweet, comment and like numbers.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.community.model.Status;

import java.util.Locale;

/**
 * The line under a found status: author, date and source, then its retweet, comment and like
 * counts.
 */
public class StatusSearchFooter extends LinearLayout {

    private final TextView infoView;
    private final TextView countsView;

    public StatusSearchFooter(Context context) {
        this(context, null);
    }

    public StatusSearchFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        infoView = new TextView(context);
        infoView.setTextSize(12);
        // Zero width with weight 1 gives the info all the room the counts leave.
        addView(infoView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countsView = new TextView(context);
        countsView.setTextSize(12);
        addView(countsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(Status status) {
        StringBuilder info = new StringBuilder();
        if (status.getUser() != null && status.getUser().getScreenName() != null) {
            info.append(status.getUser().getScreenName());
        }
        Status.PreparedShowObj show = status.getPreparedShowObj();
        if (show != null) {
            append(info, show.createDateLabel);
            append(info, show.sourceLabel);
        }
        infoView.setText(info);
        // Locale.CHINA keeps the number format the same whatever the device's language.
        countsView.setText(String.format(Locale.CHINA, "转发 %d · 评论 %d · 赞 %d",
                status.getRetweetsCount(), status.getCommentsCount(), status.getLikeCount()));
    }

    /**
     * Adds a non-empty part with two spaces before it unless it comes first; a name and a date
     * with no source give "name  date".
     */
    private static void append(StringBuilder info, String part) {
        if (part != null && !part.isEmpty()) {
            if (info.length() > 0) {
                info.append("  ");
            }
            info.append(part);
        }
    }
}
