package com.sollenex.android.stockchart.util;

import com.sollenex.android.stockchart.fragment.ChartFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stock detail charts on one period: a period chosen on one is passed to the others
 * registered, which update their tabs without reloading.
 */
public class ChartPeriodSync {

    private static final ChartPeriodSync INSTANCE = new ChartPeriodSync();
    private final List<ChartFragment> charts = new ArrayList<>();

    public static ChartPeriodSync getInstance() {
        return INSTANCE;
    }

    public synchronized void register(ChartFragment chart) {
        if (!charts.contains(chart)) {
            charts.add(chart);
        }
    }

    public synchronized void unregister(ChartFragment chart) {
        charts.remove(chart);
    }

    public void onPeriodChanged(ChartFragment source, String period) {
        List<ChartFragment> others;
        synchronized (this) {
            if (!charts.contains(source)) {
                return;
            }
            others = new ArrayList<>(charts);
        }
        for (ChartFragment chart : others) {
            if (chart != source && chart.isAdded() && chart.getView() != null && chart.periodContainer != null) {
                chart.onPeriodChanged(period);
            }
        }
    }
}
