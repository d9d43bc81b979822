/*
 * Holds one price level of a broker queue and the brokers queued at it; a BrokerListEvent carries
 * lists of these for each side. Both classes are plain holders with no checks: level and list stay
 * 0 and null until their setters run, and getTradeItems hands back the stored list itself.
 */
package com.sollenex.temp.stock;

import java.util.List;

/**
 * The brokers queued at one price level of a Hong Kong stock's order book.
 */
public class StockTradeBroker {

    private int level;
    private List<TradeItem> tradeItems;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<TradeItem> getTradeItems() {
        return tradeItems;
    }

    public void setTradeItems(List<TradeItem> tradeItems) {
        this.tradeItems = tradeItems;
    }

    /**
     * A broker in the queue.
     */
    public static class TradeItem {

        private String brokerCode;
        private String brokerName;

        public TradeItem() {
        }

        /**
         * Stores both strings as given, nulls included; the no-argument constructor leaves both
         * null, and with no setters they stay null.
         */
        public TradeItem(String brokerCode, String brokerName) {
            this.brokerCode = brokerCode;
            this.brokerName = brokerName;
        }

        public String getBrokerCode() {
            return brokerCode;
        }

        public String getBrokerName() {
            return brokerName;
        }
    }
}
