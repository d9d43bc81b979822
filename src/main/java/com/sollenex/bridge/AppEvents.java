package com.sollenex.bridge;

import android.content.Intent;

import com.sollenex.temp.stock.BrokerSource;
import com.sollenex.temp.stock.StockHttpService;
import com.sollenex.temp.stock.TradeStatusChecker;

/**
 * What the shared modules ask of the app: its start, its flag, its quote services and a
 * background thread. The app hands it out as the router service "AppEvents".
 */
public interface AppEvents {

    void onAppCreate();

    boolean isFlagEnabled();

    StockHttpService getStockHttpService();

    void runOnBackground(ActionCallback callback);

    BrokerSource getBrokerSource();

    TradeStatusChecker getTradeStatusChecker();

    Intent createStockIntent();

    /**
     * Work to run on the app's background thread.
     */
    interface ActionCallback {
        void doAction();
    }
}
