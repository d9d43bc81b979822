package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface for figures: a condensed sans-serif, made once per process.
 */
public final class TypefaceUtils {

    private static Typeface figures;

    private TypefaceUtils() {
    }

    public static synchronized Typeface getTypeface(Context context) {
        if (figures == null) {
            figures = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        }
        return figures;
    }
}
