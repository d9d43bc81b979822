/*
 * Both constructors reach the two-argument one, which sets the typeface FontSizeUtil returns for
 * the context, so views built in code and inflated from XML get the same face.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sollenex.android.base.util.FontSizeUtil;

/**
 * A text of figures, in the condensed face quotes use.
 */
public class DINTextView extends AppCompatTextView {

    public DINTextView(Context context) {
        this(context, null);
    }

    public DINTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontSizeUtil.getTypeface(context));
    }
}
