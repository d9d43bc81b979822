/*
 * Holds a list of valuation points and an update time; the outer class has getters and setters,
 * while the item type has only getters and no constructor, so nothing shown here writes an item's
 * fields.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A stock's valuation history by indicator.
 */
public class FinanceVoluationBean {

    private List<VoluationItem> items;
    /**
     * Boxed Long, so null means no update time rather than zero.
     */
    private Long updateDate;

    public List<VoluationItem> getItems() {
        return items;
    }

    public void setItems(List<VoluationItem> items) {
        this.items = items;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * The valuation on one day.
     */
    public static class VoluationItem {

        /**
         * Boxed Long; no unit or time zone is applied to it here.
         */
        private Long timestamp;
        /**
         * value, valueOfIndustry and percentile are boxed Doubles; any may be null, and unboxing
         * one without a check throws NullPointerException.
         */
        private Double value;
        private Double valueOfIndustry;
        private Double percentile;

        public Long getTimestamp() {
            return timestamp;
        }

        public Double getValue() {
            return value;
        }

        public Double getValueOfIndustry() {
            return valueOfIndustry;
        }

        public Double getPercentile() {
            return percentile;
        }
    }
}
