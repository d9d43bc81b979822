/*
 * Stacks a bold 16sp title over a 15sp text cut to four lines. bind fills both from the status's
 * prepared display object, and the title row disappears whenever there is no title to show.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.community.model.Status;

/**
 * A found status's title (when it has one) and its text, as the search list's adapter prepared
 * them with the keyword highlighted.
 */
public class StatusSearchContent extends LinearLayout {

    private final TextView titleView;
    private final TextView textView;

    public StatusSearchContent(Context context) {
        this(context, null);
    }

    public StatusSearchContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.getPaint().setFakeBoldText(true);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextSize(15);
        // Text longer than four lines ends in an ellipsis.
        textView.setMaxLines(4);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(Status status) {
        Status.PreparedShowObj show = status.getPreparedShowObj();
        CharSequence title = show != null ? show.titleFromHtml : null;
        // A null or empty title hides its row, and so does a status without a prepared object.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        // Without a prepared object the text falls back to the status's description.
        textView.setText(show != null ? show.textFromHtml : status.getDescription());
    }
}
