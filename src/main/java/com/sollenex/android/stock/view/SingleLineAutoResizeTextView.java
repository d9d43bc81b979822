/*
 * Lowers the text size of a one-line text view until its text fits the width. The size at
 * construction is the upper bound and setMinTextSize sets the lower bound, which is 0 until set.
 * resizeText steps down from the upper bound by 1dp, measuring on a separate paint. It runs on
 * every text change, and on size changes that alter the width.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.widget.DINTextView;

public class SingleLineAutoResizeTextView extends DINTextView {

    private int maxTextSize;
    private int minTextSize;
    private int resizeStep;

    private Paint measurePaint;

    public SingleLineAutoResizeTextView(Context context) {
        super(context);

        init();
    }

    public SingleLineAutoResizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        resizeStep = (int) DisplayUtils.dp2px(1);
        // This is a copy of the view's paint, so trial sizes are measured with the same typeface
        // without touching the displayed paint.
        measurePaint = new Paint(getPaint());
        measurePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Captured once here; the later setTextSize calls made by resizeText do not change this
        // bound.
        maxTextSize = (int) getTextSize();
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Before layout getWidth() is 0, so resizeText returns at once; onSizeChanged resizes once
        // the width is known.
        resizeText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            resizeText(getText().toString(), w);
        }
    }

    private void resizeText(final String text, int width) {
        if (width > 0) {
            final int availableWidth = width - getPaddingLeft() - getPaddingRight();

            float textSize = maxTextSize;
            measurePaint.setTextSize(textSize);


            // Example with max 40px, 1dp = 3px and min 20px: it tries 40, 37, 34 and so on until
            // the measured width fits. A step that reaches 20 or below uses 20 without measuring
            // again.
            while (textSize > minTextSize
                    && measurePaint.measureText(text) > availableWidth) {
                textSize -= resizeStep;

                if (textSize <= minTextSize) {
                    textSize = minTextSize;
                    break;
                }

                measurePaint.setTextSize(textSize);
            }

            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        }
    }
}
