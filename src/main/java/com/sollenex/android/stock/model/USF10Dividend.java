/*
 * Holds a US company's dividends as a list of rows that have getters only.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A US company's dividends.
 */
public class USF10Dividend {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One dividend.
     */
    public static class ItemsBean {

        /**
         * Both dates are plain Strings, so nothing here parses them, and sorting by them compares
         * text rather than dates.
         */
        private String dividend_date;
        private String exright_date;
        private String explain;

        public String getDividend_date() {
            return dividend_date;
        }

        public String getExright_date() {
            return exright_date;
        }

        public String getExplain() {
            return explain;
        }
    }
}
