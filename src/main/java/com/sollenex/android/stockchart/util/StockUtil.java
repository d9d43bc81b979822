package com.sollenex.android.stockchart.util;

import android.content.Context;

import com.sollenex.android.stockchart.model.ChartStock;

/**
 * Stock rules the chart fragment asks: when the intraday chart refreshes, when the order book
 * shows, and the screen width the candle count is measured on.
 */
public class StockUtil {

    /** The intraday chart polls while the stock's market is in session. */
    public static boolean isInTimeSharingRefreshTime(ChartStock stock) {
        return stock != null && ChartFormatUtil.isTradingTime(stock.getType());
    }

    /**
     * The order book shows for traded securities, and for any type whose level-2 data is
     * offered.
     */
    public static boolean isPankouSupported(int type, boolean level2Supported) {
        return ChartFormatUtil.isTradingType(type) || level2Supported;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
