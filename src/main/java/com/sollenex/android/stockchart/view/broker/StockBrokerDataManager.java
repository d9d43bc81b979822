package com.sollenex.android.stockchart.view.broker;

import com.sollenex.temp.stock.BrokerSource;

/**
 * The process's one holder of broker data for the chart screens.
 */
public class StockBrokerDataManager implements BrokerSource {

    private static final StockBrokerDataManager INSTANCE = new StockBrokerDataManager();

    private StockBrokerDataManager() {
    }

    public static StockBrokerDataManager getInstance() {
        return INSTANCE;
    }
}
