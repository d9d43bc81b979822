package com.sollenex.android.stockchart.util;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The look of chart texts: the condensed figure face, anti-aliased, at the chart font size that
 * follows the reader's font size setting (setFontSize, in sp; 11 until set).
 */
public class ChartViewUtil {

    private static final Typeface FIGURES = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    private static volatile int fontSizeSp = 11;

    /**
     * The chart text size in sp from the reader's text size (16 for the standard level gives 11).
     */
    public static void setFontSize(int readerTextSize) {
        fontSizeSp = Math.max(9, readerTextSize - 5);
    }

    public static void applyFontSize(int readerTextSize) {
        setFontSize(readerTextSize);
    }

    public static int getFontSize() {
        return fontSizeSp;
    }

    /**
     * The figure face, anti-aliasing and the chart text size.
     */
    public static void setupPaint(Paint paint) {
        applyTypeface(paint);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSizeSp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static void applyTypeface(Paint paint) {
        paint.setAntiAlias(true);
        paint.setTypeface(FIGURES);
    }

    public static void applyFont(Paint paint) {
        applyTypeface(paint);
    }

    public static void applyChartFont(Paint paint) {
        setupPaint(paint);
    }

    public static void stylePaint(Paint paint) {
        setupPaint(paint);
    }

    /**
     * A countdown reads as figures: the figure face, centred.
     */
    public static void applyCountdownStyle(TextView view) {
        view.setTypeface(FIGURES);
        view.setGravity(Gravity.CENTER);
    }

    /**
     * Drops the font's extra top and bottom padding so the text sits in the middle of its box.
     */
    public static void centerTextVertically(TextView view) {
        view.setIncludeFontPadding(false);
        view.setGravity((view.getGravity() & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL);
    }
}
