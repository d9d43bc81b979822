/*
 * Shows a "typed/limit" counter at the end of its row. Callers push the current length through
 * setCharCount, and the constructor starts it at 0/140.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The repost editor's bar: how many characters of the 140 allowed are typed, red past the limit.
 */
public class PostStatusTips extends LinearLayout {

    static final int MAX_REPOST_LENGTH = 140;

    private final TextView charCount;

    public PostStatusTips(Context context) {
        this(context, null);
    }

    public PostStatusTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        charCount = new TextView(context);
        addView(charCount);
        setCharCount(0);
    }

    public void setCharCount(int length) {
        // A fixed locale keeps the formatting independent of the device setting; a length of 150
        // shows "150/140".
        charCount.setText(String.format(Locale.CHINA, "%d/%d", length, MAX_REPOST_LENGTH));
        // Exactly 140 still counts as allowed and stays grey; red starts at 141.
        charCount.setTextColor(length > MAX_REPOST_LENGTH ? Color.RED : Color.GRAY);
    }

    public void setCharCountVisibility(int visibility) {
        charCount.setVisibility(visibility);
    }

    public CharSequence getCharCountText() {
        return charCount.getText();
    }
}
