/*
 * Draws a run of text as a tag with a translucent rounded background and a narrow solid accent bar
 * on its left edge. The constructors choose the accent, background and text colors and optionally
 * the tag height in dp; the no-argument form creates no paints, so only the text is drawn, in the
 * default text color. getSize and draw both add 12dp of padding to the measured text width,
 * keeping the reported width and the drawn box in step.
 */
package com.sollenex.android.community.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import com.sollenex.android.common.widget.banner.util.DisplayUtils;

public class TagBackgroundSpan extends ReplacementSpan {

    private Paint bgPaint;
    private Paint accentPaint;
    private static int cornerRadius = (int) DisplayUtils.dpToPx(2.0F);
    private String bgColor = "#AAAAAA";
    private String textColor = "#666666";
    private int heightDp = 20;

    public TagBackgroundSpan() {
        // plain span
    }

    public TagBackgroundSpan(String accentColor, String bgColor, String textColor) {
        initPaints(accentColor, bgColor, textColor);
    }

    public TagBackgroundSpan(String accentColor, String bgColor, String textColor, int heightDp) {
        this.heightDp = heightDp;
        initPaints(accentColor, bgColor, textColor);
    }

    private void initPaints(String accentColor, String bgColor, String textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor(bgColor));
        // Alpha 26 of 255 replaces the parsed color's alpha, making the fill about 10% opaque.
        bgPaint.setAlpha(26);
        bgPaint.setAntiAlias(true);

        accentPaint = new Paint();
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(Color.parseColor(accentColor));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        final float textPadding = DisplayUtils.dpToPx(12);
        // Centres a box of heightDp in the line and mirrors rectTop for the bottom: top 0, bottom
        // 80px and a 60px box give rectTop 10 and rectBottom 70.
        float rectTop = top + (bottom - top - DisplayUtils.dpToPx(heightDp)) / 2f;
        float rectBottom = top + bottom - rectTop;

        float right = measureSequence(paint, text, start, end) + x + textPadding;

        RectF rect = new RectF(x, rectTop, right, rectBottom);
        if (bgPaint != null) canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint);

        // The accent bar is 8px wide, not 8dp, and the radii array rounds only its left corners.
        RectF accentRect = new RectF(x, rectTop, x + 8, rectBottom);
        float[] radii = new float[] {
                cornerRadius, cornerRadius,
                0, 0, 0, 0,
                cornerRadius, cornerRadius
        };
        Path path = new Path();
        path.addRoundRect(accentRect, radii, Path.Direction.CW);
        if (accentPaint != null) canvas.drawPath(path, accentPaint);

        paint.setColor(Color.parseColor(textColor));
        paint.setTypeface(Typeface.DEFAULT);
        // Text starts 7dp into the box with its baseline 5dp above the box bottom.
        canvas.drawText(text, start, end, x + (int) DisplayUtils.dpToPx(7), rectBottom - DisplayUtils.dpToPx(5), paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Reported width is the text plus the 12dp padding drawn past it, so the padding is reserved
        // in layout.
        return Math.round(paint.measureText(text, start, end) + DisplayUtils.dpToPx(12));
    }

    private float measureSequence(Paint mTextPaint, CharSequence text, int start, int end) {
        return mTextPaint.measureText(text, start, end);
    }
}
