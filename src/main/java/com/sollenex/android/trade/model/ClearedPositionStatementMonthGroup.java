package com.sollenex.android.trade.model;

import java.util.List;

/**
 * Statements of a closed position in one month.
 */
public class ClearedPositionStatementMonthGroup {

    private String monthDate;
    private List<Statement> list;

    public String getMonthDate() {
        return monthDate;
    }

    public void setMonthDate(String monthDate) {
        this.monthDate = monthDate;
    }

    public List<Statement> getList() {
        return list;
    }

    /** One deal of the position: its day, buy or sell, price, quantity and amount. */
    public static class Statement {
        private String date;
        private String action;
        private double price;
        private double quantity;
        private double amount;

        public String getDate() {
            return date;
        }

        public String getAction() {
            return action;
        }

        public double getPrice() {
            return price;
        }

        public double getQuantity() {
            return quantity;
        }

        public double getAmount() {
            return amount;
        }
    }

}
