/*
 * Draws a run of text as a fixed-size tag: a 1dp rounded-rectangle border, sized from the dp width
 * and height given to the constructor, with the text centred inside it. draw places the box 5dp
 * right of the draw position and centres it vertically in the line, while getSize reports enough
 * width for that box and offset so layout leaves room for it.
 */
package com.sollenex.android.community.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.sollenex.android.common.widget.banner.util.DisplayUtils;

public class BorderedTagSpan extends ReplacementSpan {

    /**
     * Corner radius shared by every instance, converted from 2dp once when the class loads.
     */
    private final static int cornerRadius = (int) DisplayUtils.dpToPx(2.0F);
    private int width;
    private int height;
    private String borderColor;
    private String textColor;
    private Paint borderPaint;

    public BorderedTagSpan(int widthDp, int heightDp, String borderColor, String textColor) {
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.width = (int) DisplayUtils.dpToPx(widthDp);
        this.height = (int) DisplayUtils.dpToPx(heightDp);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor(borderColor));

    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Centres the box in the line: with top 0, bottom 60px and a 48px box, top becomes (60 - 0
        // - 48) / 2 + 0 = 6.
        top = (bottom - top - this.height)/2 + top;
        int left = (int) (x + (int) DisplayUtils.dpToPx(5));
        RectF rect = new RectF(left, top, left + this.width, top + this.height);
        borderPaint.setColor(Color.parseColor(this.borderColor));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        borderPaint.setAntiAlias(true);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);

        // These calls change the Paint passed in by the layout, so color, 10dp size and centre
        // alignment are set on it each time before drawing.
        paint.setColor(Color.parseColor(this.textColor));
        paint.setTextSize(DisplayUtils.dpToPx(10));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, start, end, left + this.width/2, top + this.height/2 + (int)DisplayUtils.dpToPx(4), paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Reported width is the measured text, but never less than the box width plus the 5dp
        // offset.
        return Math.max(Math.round(paint.measureText(text, start, end)),
                (int) DisplayUtils.dpToPx(5) + this.width);
    }
}
