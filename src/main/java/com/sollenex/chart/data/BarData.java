package com.sollenex.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets a bar chart draws side by side, one group per item index.
 */
public class BarData {

    private final List<BarDataSet> dataSets;

    public BarData(List<BarDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<BarDataSet>() : dataSets;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    /** The number of groups: the longest set's item count. */
    public int getGroupCount() {
        int count = 0;
        for (BarDataSet set : dataSets) {
            count = Math.max(count, set.getItems().size());
        }
        return count;
    }

    public float getMax() {
        float max = 0f;
        for (BarDataSet set : dataSets) {
            for (BarItem item : set.getItems()) {
                max = Math.max(max, item.getValue());
            }
        }
        return max;
    }

    public float getMin() {
        float min = 0f;
        for (BarDataSet set : dataSets) {
            for (BarItem item : set.getItems()) {
                min = Math.min(min, item.getValue());
            }
        }
        return min;
    }
}
