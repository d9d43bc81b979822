/*
 * Wraps a list of dividend records; the list can be set and read, while each record exposes only
 * getters for its three text fields, so nothing shown here writes them.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A Hong Kong company's dividends.
 */
public class HKF10Dividend {

    /**
     * Null until set; the getter returns the list itself, not a copy.
     */
    private List<BonusBean> bonus;

    public List<BonusBean> getBonus() {
        return bonus;
    }

    public void setBonus(List<BonusBean> bonus) {
        this.bonus = bonus;
    }

    /**
     * One dividend.
     */
    public static class BonusBean {

        private String datedivpy;
        private String divdstep;
        private String dertsdiv;

        public String getDatedivpy() {
            return datedivpy;
        }

        public String getDivdstep() {
            return divdstep;
        }

        public String getDertsdiv() {
            return dertsdiv;
        }
    }
}
