package com.sollenex.android.stockchart.util;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The typeface that chart texts (values, dates) are drawn in; set once by a chart view and
 * applied to its paints.
 */
public final class ChartTypeface {

    private static Typeface typeface;

    private ChartTypeface() {
    }

    public static void setTypeface(Typeface value) {
        typeface = value;
    }

    public static void applyTo(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
