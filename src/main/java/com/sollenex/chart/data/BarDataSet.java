package com.sollenex.chart.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars of one series with the colours of rising, falling and flat bars. Callers name the
 * rise and fall colours in several ways; each name sets the same colour.
 */
public class BarDataSet {

    private final String name;
    private final List<BarItem> items;
    private int riseColor = Color.RED;
    private int fallColor = Color.GREEN;
    private int flatColor = Color.GRAY;

    public BarDataSet(String name, List<BarItem> items) {
        this.name = name;
        this.items = items == null ? new ArrayList<BarItem>() : items;
    }

    public String getName() {
        return name;
    }

    public List<BarItem> getItems() {
        return items;
    }

    public void setRiseColor(int color) {
        riseColor = color;
    }

    public void setUpColor(int color) {
        setRiseColor(color);
    }

    public void setPositiveColor(int color) {
        setRiseColor(color);
    }

    public void setFallColor(int color) {
        fallColor = color;
    }

    public void setDownColor(int color) {
        setFallColor(color);
    }

    public void setNegativeColor(int color) {
        setFallColor(color);
    }

    public void setFlatColor(int color) {
        flatColor = color;
    }

    /** The colour of a bar by its trend. */
    public int getColor(BarItem item) {
        int trend = item.getTrend();
        if (trend > 0) return riseColor;
        if (trend < 0) return fallColor;
        return flatColor;
    }
}
