/*
 * Converts dp lengths to whole pixels for the chart; all three methods pass the same context and
 * value straight to DensityUtil.dpToPx.
 */
package com.sollenex.chart.util;

import android.content.Context;

import com.sollenex.android.stockchart.util.DensityUtil;

/**
 * Chart sizes in whole px.
 */
public class ChartUtils {

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }
}
