package com.sollenex.android.trade.model;

import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * What the trade API says about trading one stock: its quote, and the trading rules that apply.
 */
public class TradableStockInfo {

    private StockQuote stock;
    private Trade trade;

    public StockQuote getStock() {
        return stock;
    }

    public Trade getTrade() {
        return trade;
    }

    /**
     * Trading rules of the stock: the exchange's type of market ("HKEX", ...), the order types
     * allowed and the brokers (their tids) that trade it.
     */
    public static class Trade {

        private String etype;
        private List<String> otypeList;
        private List<String> brokerList;

        public String getEtype() {
            return etype;
        }

        public List<String> getOtypeList() {
            return otypeList;
        }

        public List<String> getBrokerList() {
            return brokerList;
        }
    }
}
