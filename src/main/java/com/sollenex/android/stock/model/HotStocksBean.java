/*
 * A list of hot stocks, each with a code, a name, a symbol and an int increment; the list has a
 * setter, but each item has only getters.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * The hot stocks of a market.
 */
public class HotStocksBean {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * A hot stock.
     */
    public static class ItemsBean {

        private String code;
        private String name;
        private String symbol;
        /**
         * A primitive int, so it reads 0 when no value was written.
         */
        private int increment;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }

        public int getIncrement() {
            return increment;
        }
    }
}
