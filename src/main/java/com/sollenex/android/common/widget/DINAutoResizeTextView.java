package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;

/**
 * A text that shrinks to fit its width, in the app's number font.
 */
public class DINAutoResizeTextView extends AutoResizeTextView {

    public DINAutoResizeTextView(Context context) {
        this(context, null);
    }

    public DINAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontSizeUtil.getTypeface(context));
    }
}
