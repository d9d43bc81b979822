package com.sollenex.android.stock.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stock's margin trading history, one item a day, and the day the stock joined margin trading.
 */
public class FundMarginTradingBean implements Serializable {

    public ArrayList<FundMarginTradingItem> marginTradingItemList;
    public Long inclusion_date;

    /**
     * Margin trading of one day. Fields keep the JSON names.
     */
    public static class FundMarginTradingItem implements Serializable {

        public Long td_date;
        public Double margin_trading_amt_balance;
        public Double margin_trading_amt_balance_percent;
        public Double margin_trading_buy_amt;
        public Double margin_trading_buy_amt_percent;
        public Double margin_trading_net_buy_amt;
        public Double margin_trading_net_buy_amt_percent;
    }
}
