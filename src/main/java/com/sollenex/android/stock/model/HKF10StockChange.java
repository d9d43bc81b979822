/*
 * Wraps a list of holding changes; the list has a getter and setter, while each change exposes
 * only getters, so nothing shown here writes its fields.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * Changes in the holdings of a Hong Kong company's shareholders.
 */
public class HKF10StockChange {

    private List<SkholderchgBean> skholderchg;

    public List<SkholderchgBean> getSkholderchg() {
        return skholderchg;
    }

    public void setSkholderchg(List<SkholderchgBean> skholderchg) {
        this.skholderchg = skholderchg;
    }

    /**
     * One change.
     */
    public static class SkholderchgBean {

        private String name;
        /**
         * Kept as text and never parsed here.
         */
        private String date;
        /**
         * chgShares and heldRatio are boxed, so a missing figure reads null rather than 0.
         */
        private Double chgShares;
        private Double heldRatio;

        public String getName() {
            return name;
        }

        public String getDate() {
            return date;
        }

        public Double getChgShares() {
            return chgShares;
        }

        public Double getHeldRatio() {
            return heldRatio;
        }
    }
}
