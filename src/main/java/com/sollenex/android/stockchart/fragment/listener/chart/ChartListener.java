/*
 * Callback that reports a chart fragment has changed, passing that fragment.
 */
package com.sollenex.android.stockchart.fragment.listener.chart;

import com.sollenex.android.stockchart.fragment.ChartFragment;

public interface ChartListener {
    void onChartChanged(ChartFragment chartFragment);
}
