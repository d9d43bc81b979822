package com.sollenex.android.stockchart.callback;

/**
 * Told what the reader did on a chart, for the screen that hosts it: order-book tab, period tab,
 * adjustment type and the end of a press. sizeName is "big" or "small".
 */
public interface ChartTabListener {

    void onPankouTabClick(String tabName, int buySellType);

    void onPeriodTabClick(String sizeName, String menuLabel, int type);

    void onLongPressEnd(String sizeName);

    /** The adjustment type tab chosen: 1 before, 2 normal, 3 after. */
    default void onKlineTypeChanged(int tab) {
    }

    /** A short press (not a long press) ended. */
    default void onPressFinished(String sizeName) {
        onLongPressEnd(sizeName);
    }
}
