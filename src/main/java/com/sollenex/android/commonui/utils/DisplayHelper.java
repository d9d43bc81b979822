package com.sollenex.android.commonui.utils;

import android.content.Context;

/**
 * dp to px for the context's display, rounded to whole pixels.
 */
public class DisplayHelper {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
