/*
 * Shows one grey, centred 14sp line of text inside a frame, telling why a list is empty; the text
 * starts empty and is set through setEmptyViewDesc.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The empty state inside a pull-to-refresh list: one centred line saying why there is nothing.
 */
public class SmartEmptyView extends FrameLayout {

    private final TextView descView;

    public SmartEmptyView(Context context) {
        this(context, null);
    }

    public SmartEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        descView = new TextView(context);
        descView.setGravity(Gravity.CENTER);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descView.setTextColor(0xFF999999);
        // The label fills the frame's width and sits in its vertical centre, while its own centre
        // gravity also centres each line when a long text wraps.
        addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Each call replaces the text shown before.
     */
    public void setEmptyViewDesc(String desc) {
        descView.setText(desc);
    }
}
