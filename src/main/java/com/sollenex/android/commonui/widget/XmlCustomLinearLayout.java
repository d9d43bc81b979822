/*
 * Fills one GradientDrawable from the XmlCustomView attributes and installs it as this layout's
 * background. The static filler is shared with XmlCustomTextView, which applies the same
 * attributes to its own drawable. Later colour changes alter that drawable in place.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sollenex.android.R;

/**
 * A row whose rounded background is drawn from its attributes (xmlBackgroundColor,
 * xmlCornerRadius, xmlStrokeColor, xmlStrokeWidth); code can change the colour later.
 */
public class XmlCustomLinearLayout extends LinearLayout {

    /**
     * One drawable per view, kept so setDefaultBackgroundColor can recolour it without building a
     * new one.
     */
    private final GradientDrawable background = new GradientDrawable();

    public XmlCustomLinearLayout(Context context) {
        this(context, null);
    }

    public XmlCustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, background);
        setBackground(background);
    }

    public void setDefaultBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    static void applyAttributes(Context context, AttributeSet attrs, GradientDrawable background) {
        // Starts transparent, so a view created in code with no attributes gets an invisible
        // background.
        background.setColor(0);
        if (attrs == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XmlCustomView);
        background.setColor(array.getColor(R.styleable.XmlCustomView_xmlBackgroundColor, 0));
        background.setCornerRadius(array.getDimension(R.styleable.XmlCustomView_xmlCornerRadius, 0));
        int strokeWidth = array.getDimensionPixelSize(R.styleable.XmlCustomView_xmlStrokeWidth, 0);
        // A stroke width of 0 or less adds no border, and the stroke colour is then never read.
        if (strokeWidth > 0) {
            background.setStroke(strokeWidth, array.getColor(R.styleable.XmlCustomView_xmlStrokeColor, 0));
        }
        // Returns the TypedArray to the system; it must not be read after this.
        array.recycle();
    }
}
