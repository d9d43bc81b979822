/*
 * Holds a US company's officers as a list of rows, each readable only through getters.
 */
package com.sollenex.android.stock.model;

import java.util.List;

/**
 * The officers of a US company.
 */
public class USF10CompanyLeaders {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * An officer.
     */
    public static class ItemsBean {

        private String manager_name;
        private String position_name_cn;
        /**
         * salary is a boxed Double and may be null. It is stored apart from currency_code, so
         * showing it needs both fields together.
         */
        private Double salary;
        private String currency_code;

        public String getManager_name() {
            return manager_name;
        }

        public String getPosition_name_cn() {
            return position_name_cn;
        }

        public Double getSalary() {
            return salary;
        }

        public String getCurrency_code() {
            return currency_code;
        }
    }
}
