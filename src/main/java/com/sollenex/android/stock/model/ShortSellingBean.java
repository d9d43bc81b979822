/*
 * Holds a stock's day-by-day short selling as a list of rows, and each row can be read only
 * through its getters.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * Short selling of a stock, day by day.
 */
public class ShortSellingBean {

    private List<ShortSelling> items;

    public List<ShortSelling> getItems() {
        return items;
    }

    public void setItems(List<ShortSelling> items) {
        this.items = items;
    }

    /**
     * Short selling on one day.
     */
    public static class ShortSelling {

        /**
         * timestamp is a primitive long and reads 0 when never set. The three figures below are
         * boxed and may be null, so check them before unboxing.
         */
        private long timestamp;
        private Double shortVolume;
        private Double shortAmount;
        private Double shortRatio;

        public long getTimestamp() {
            return timestamp;
        }

        public Double getShortVolume() {
            return shortVolume;
        }

        public Double getShortAmount() {
            return shortAmount;
        }

        public Double getShortRatio() {
            return shortRatio;
        }
    }
}
