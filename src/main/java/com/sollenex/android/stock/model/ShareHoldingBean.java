/*
 * Holds a stock's day-by-day Hong Kong connect holdings. The outer class only carries the list,
 * and each daily row offers its figures through getters alone, with no setters.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * Holdings of a stock through the Hong Kong connect, day by day.
 */
public class ShareHoldingBean {

    private List<ShareHolding> items;

    public List<ShareHolding> getItems() {
        return items;
    }

    public void setItems(List<ShareHolding> items) {
        this.items = items;
    }

    /**
     * Holdings on one day.
     */
    public static class ShareHolding {

        /**
         * All four are boxed, so any may be null, and unboxing a null one into a primitive throws
         * NullPointerException.
         */
        private Long timestamp;
        private Double shareHolding;
        private Double floatSharesRatio;
        private Double netDealShares;

        public Long getTimestamp() {
            return timestamp;
        }

        public Double getShareHolding() {
            return shareHolding;
        }

        public Double getFloatSharesRatio() {
            return floatSharesRatio;
        }

        public Double getNetDealShares() {
            return netDealShares;
        }
    }
}
