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

    /**
     * A trade's side as a sign: above 0 a buy (rise colour), below 0 a sell, 0 flat.
     */
    public int getColor(int side) {
        return getColor((double) side);
    }

    /**
     * An order's side: 1 a buy (rise colour), anything else a sell (fall colour).
     */
    public int getSideColor(int side) {
        return getColor(side == 1 ? 1.0 : -1.0);
    }
}
