package com.sollenex.android.common.widget;

/**
 * How an XmlCustomRelativeLayout draws its outline: the colour, the line's width and the corners'
 * radius, in pixels.
 */
public class CustomViewParams {
    private int color;
    private int strokeWidth = 2;
    private float cornerRadius = 36F;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }
}
