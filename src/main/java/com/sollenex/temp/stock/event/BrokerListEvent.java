package com.sollenex.temp.stock.event;

import com.sollenex.temp.stock.StockTradeBroker;

import java.util.List;

/**
 * The broker queues of one stock: the brokers on the sell side and on the buy side.
 */
public class BrokerListEvent {
    public List<StockTradeBroker> sellBrokers;
    public List<StockTradeBroker> buyBrokers;
    public String symbol;
    public boolean fromHttp;
    /** Whether the sides are read into levels already, as the quote API's and push readers hand them. */
    public boolean parsed = true;

    public BrokerListEvent(List<StockTradeBroker> sellBrokers, List<StockTradeBroker> buyBrokers) {
        this.sellBrokers = sellBrokers;
        this.buyBrokers = buyBrokers;
    }
}
