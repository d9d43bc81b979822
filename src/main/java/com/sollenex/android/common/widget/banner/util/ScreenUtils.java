/*
 * Reads display metrics. getDisplayMetrics uses a context's resources, while getHeight uses the
 * system resources and needs no context.
 */
package com.sollenex.android.common.widget.banner.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen's size.
 */
public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The screen height in px.
     */
    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
