/*
 * Builds a fixed footer: one centred TextView showing the loading string, padded above and below
 * and filling the frame's width. Each constructor chains into the three-argument one, so the text
 * child is added however the view is created or inflated.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * The row under a list that says more is being loaded; its list shows it while pages remain.
 */
public class SnowBallFooter extends FrameLayout {

    public SnowBallFooter(Context context) {
        this(context, null);
    }

    public SnowBallFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnowBallFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextView text = new TextView(context);
        text.setText(R.string.community_footer_loading);
        text.setGravity(Gravity.CENTER);
        // Converts 12 dp to px with the screen density, and the cast truncates: at density 1.5
        // this is 18, and at 2.625 it is 31 (from 31.5).
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(0, padding, 0, padding);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
