/*
 * Holds the institutional holdings of a US stock as a reporting date and a list of per-institution
 * rows. Each row can be read only through its getters.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * Institutions holding a US stock, with the reporting date.
 */
public class USF10CompanyHoldDetail {

    /**
     * ed is kept as a String, and nothing here parses it.
     */
    private String ed;
    private List<ItemsBean> items;

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * An institution's holding.
     */
    public static class ItemsBean {

        private String org_holder;
        /**
         * The three figures are boxed and may be null, and unboxing a null one throws
         * NullPointerException.
         */
        private Double held_num;
        private Double to_total_shares_ratio;
        private Double chg_ratio;

        public String getOrg_holder() {
            return org_holder;
        }

        public Double getHeld_num() {
            return held_num;
        }

        public Double getTo_total_shares_ratio() {
            return to_total_shares_ratio;
        }

        public Double getChg_ratio() {
            return chg_ratio;
        }
    }
}
