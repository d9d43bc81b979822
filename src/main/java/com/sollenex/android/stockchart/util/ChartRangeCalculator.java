package com.sollenex.android.stockchart.util;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TimeSharing;

import java.util.List;

/**
 * The price range an intraday chart spans: the highest and lowest price (and, where the type
 * draws one, average price) of its points, widened to the previous close so that the close line
 * is always inside.
 */
public class ChartRangeCalculator {

    /** What enters the range. */
    public static class RangeConfig {
        /** Whether the average price line counts. */
        public boolean includeAverage = true;
        /** Whether the previous close counts. */
        public boolean includeLastClose = true;
    }

    /**
     * {max, min}; both the previous close (0 when unknown) when no point has a price.
     */
    public static float[] calculateRange(List<TimeSharing> points, int type, Double lastClose, ChartStock stock,
                                         RangeConfig config) {
        double close = lastClose == null ? 0 : lastClose;
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        boolean average = config != null && config.includeAverage && ChartFormatUtil.hasAveragePrice(type);
        if (points != null) {
            for (TimeSharing point : points) {
                if (point.current != null) {
                    max = Math.max(max, point.current);
                    min = Math.min(min, point.current);
                }
                if (average && point.avgPrice != null && point.avgPrice > 0) {
                    max = Math.max(max, point.avgPrice);
                    min = Math.min(min, point.avgPrice);
                }
            }
        }
        if (max == -Double.MAX_VALUE) {
            return new float[]{(float) close, (float) close};
        }
        if ((config == null || config.includeLastClose) && close > 0) {
            max = Math.max(max, close);
            min = Math.min(min, close);
        }
        return new float[]{(float) max, (float) min};
    }
}
