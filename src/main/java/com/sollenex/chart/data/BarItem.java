package com.sollenex.chart.data;

/**
 * One bar: its label under the x axis and its value. The trend (1 rise, -1 fall, 0 flat) picks
 * the bar's colour; without one the value's sign picks it.
 */
public class BarItem {

    private final String label;
    private final float value;
    private Integer trend;

    public BarItem(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    /** The trend that was set, else the value's sign. */
    public int getTrend() {
        if (trend != null) {
            return trend;
        }
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }
}
