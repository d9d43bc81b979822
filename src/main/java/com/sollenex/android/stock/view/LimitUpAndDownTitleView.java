package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The heading of a limit-up/down page: its title, a small label beside it and, when shown, a
 * "more" arrow that makes the whole heading clickable.
 */
public class LimitUpAndDownTitleView extends LinearLayout {

    private final TextView titleText;
    private final TextView labelText;
    private final TextView moreText;

    public LimitUpAndDownTitleView(Context context) {
        this(context, null);
    }

    public LimitUpAndDownTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(context);
        titleText.setTextSize(16);
        labelText = new TextView(context);
        labelText.setTextSize(12);
        labelText.setPadding(16, 0, 0, 0);
        moreText = new TextView(context);
        moreText.setText(">");
        moreText.setGravity(Gravity.END);
        addView(titleText);
        addView(labelText);
        addView(moreText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Shows the title and label; with showMore the arrow shows and a click goes to the listener. */
    public void setTitle(String title, String label, boolean showMore, View.OnClickListener listener) {
        titleText.setText(title);
        labelText.setText(label);
        labelText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        moreText.setVisibility(showMore ? VISIBLE : GONE);
        setOnClickListener(showMore ? listener : null);
        setClickable(showMore && listener != null);
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getLabelText() {
        return labelText;
    }
}
