package com.sollenex.android.stockchart.listener;

/**
 * Told what the reader changed on the full-screen chart: a period tab tapped, the period shown,
 * the adjustment type (1 before, 2 normal, 3 after) and the indicator chosen.
 */
public interface ChartTabListener {

    void onTabClicked(String key, String name, int tabId);

    void onPeriodChanged(String period, int index);

    void onChartTypeChanged(int chartType);

    void onKlineChanged(String key);
}
