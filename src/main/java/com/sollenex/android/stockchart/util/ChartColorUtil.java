package com.sollenex.android.stockchart.util;

import android.content.Context;

import com.sollenex.color.StockColorHelper;

/**
 * Rise and fall colours for chart texts, following the user's colour mode (see StockColorHelper).
 */
public class ChartColorUtil {

    public ChartColorUtil(Context context) {
    }

    public int getColor(Double value) {
        return StockColorHelper.getInstance().getColor(value);
    }

    public int getChangeColor(Double value) {
        return StockColorHelper.getInstance().getChangeColor(value);
    }
}
