package com.sollenex.android.stockchart.util;

/**
 * Whether a finger is on a chart right now, so that the pagers around the chart leave its
 * horizontal moves to it. The chart views set it while they are pressed.
 */
public class ChartTouchManager {

    private static final ChartTouchManager INSTANCE = new ChartTouchManager();

    private volatile boolean touching;

    public static ChartTouchManager getInstance() {
        return INSTANCE;
    }

    public boolean isTouching() {
        return touching;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }
}
