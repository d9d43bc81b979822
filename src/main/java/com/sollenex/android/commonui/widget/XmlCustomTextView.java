package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;


/**
 * A tag-like text whose rounded background is drawn from its attributes (xmlBackgroundColor,
 * xmlCornerRadius, xmlStrokeColor, xmlStrokeWidth) rather than from a drawable file; code can
 * change the colours later.
 */
public class XmlCustomTextView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public XmlCustomTextView(Context context) {
        this(context, null);
    }

    public XmlCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        XmlCustomLinearLayout.applyAttributes(context, attrs, background);
        setBackground(background);
    }

    public void setDefaultTextColor(int color) {
        setTextColor(color);
    }

    public void setDefaultBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
