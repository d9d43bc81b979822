package com.sollenex.android.stock.stockselector.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What creating a screening strategy answers: the strategy stored.
 */
public class CreateStrategyData {

    private StrateGyData strategy;

    public StrateGyData getStrategy() {
        return strategy;
    }

    public void setStrategy(StrateGyData strategy) {
        this.strategy = strategy;
    }

    /**
     * A stored screening strategy.
     */
    public static class StrateGyData implements Serializable {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * A condition of the strategy: its title and the options chosen.
         */
        public static class ListBean implements Serializable {

            private String title;
            private List<String> options;

            public String getTitle() {
                return title;
            }

            public List<String> getOptions() {
                return options;
            }
        }
    }
}
