package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text that shrinks its text size until the text fits its width, down to the minimum
 * size (10 px unless set); it never grows past the size it started with (or the maximum, when
 * set). The listener hears each change of size.
 */
public class AutoResizeTextView extends AppCompatTextView {

    public interface OnResizeListener {
        void onResize(TextView textView, float oldSize, float newSize);
    }

    private float minTextSize = 10;
    private float maxTextSize;
    private OnResizeListener resizeListener;
    private int redundantGap;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    /**
     * Px of the width kept free when fitting (space the text shares with a neighbour).
     */
    public void setRedundantGap(int px) {
        redundantGap = px;
        requestLayout();
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.resizeListener = listener;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /** In px. */
    public void setMinTextSize(float px) {
        minTextSize = px;
        requestLayout();
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /** In px. */
    public void setMaxTextSize(float px) {
        maxTextSize = px;
        resetTextSize();
    }

    /** Back to the largest size, to shrink again from there for the current text. */
    public void resetTextSize() {
        applySize(maxTextSize);
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (maxTextSize > 0 && getTextSize() < maxTextSize) {
            applySize(maxTextSize);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight() - redundantGap);
    }

    /**
     * The largest size from the current one down to the minimum at which the text fits.
     */
    float sizeToFit(int width) {
        if (width <= 0 || getText().length() == 0) {
            return getTextSize();
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(getText().toString()) > width) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        return size;
    }

    private void fit(int width) {
        float size = sizeToFit(width);
        if (size != getTextSize()) {
            applySize(size);
        }
    }

    private void applySize(float size) {
        float old = getTextSize();
        if (size <= 0 || size == old) {
            return;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        if (resizeListener != null) {
            resizeListener.onResize(this, old, size);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
    }
}
