/*
 * Keeps a CustomViewParams and paints the background as a GradientDrawable with its corner radius
 * and a stroke of its width and colour. setmXmlCustomViewParams builds a new drawable on each
 * call.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A container with a rounded outline drawn from its CustomViewParams; code changes the colour
 * by handing it new params.
 */
public class XmlCustomRelativeLayout extends RelativeLayout {
    private CustomViewParams params = new CustomViewParams();

    public XmlCustomRelativeLayout(Context context) {
        this(context, null);
    }

    public XmlCustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default params give the view an outline from construction.
        setmXmlCustomViewParams(params);
    }

    /**
     * Returns the held object. Changing it redraws nothing until it is passed to
     * setmXmlCustomViewParams again.
     */
    public CustomViewParams getXmlCustomViewParams() {
        return params;
    }

    public void setmXmlCustomViewParams(CustomViewParams params) {
        this.params = params;
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(params.getCornerRadius());
        outline.setStroke(params.getStrokeWidth(), params.getColor());
        setBackground(outline);
    }
}
