package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A page of the margin trading list: the trading day it covers (epoch milliseconds) and the
 * stocks or industries on it.
 */
public class MarginListData {

    private long tdDate;
    private List<DataEntry> items;

    public long getTdDate() {
        return tdDate;
    }

    public void setTdDate(long tdDate) {
        this.tdDate = tdDate;
    }

    public List<DataEntry> getItems() {
        return items;
    }

    public void setItems(List<DataEntry> items) {
        this.items = items;
    }

    /**
     * A stock (or an industry, with indCode) of the margin list and its margin figures; amounts in
     * yuan, ratios in percent.
     */
    public static class DataEntry {

        private String name;
        private String symbol;
        private String indCode;
        public Double marginTradingBuyAmt;
        public Double marginTradingBuyAmtRatio;
        public Double marginTradingNetBuyAmt;
        public Double marginTradingNetBuyAmtRatio;
        public Double marginTradingAmtBalance;
        public Double marginTradingAmtBalanceRatio;
        public Double balancePercent;
        public Double percent;

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getIndCode() {
            return indCode;
        }
    }
}
