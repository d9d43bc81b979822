package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.commonui.widget.AutoResizeTextView;

/**
 * A quote figure that shrinks to fit its cell, between the minimum and maximum sizes set.
 */
public class AutoAdjustSizeTextView extends AutoResizeTextView {

    public AutoAdjustSizeTextView(Context context) {
        super(context);
    }

    public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
