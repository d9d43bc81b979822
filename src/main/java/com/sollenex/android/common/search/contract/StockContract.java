/*
 * Stock search contract: the view loads stocks for a query with page, size and a local flag, and
 * reacts to a chosen stock; the callback receives a loaded page with a more-results flag, or found
 * stocks.
 */
package com.sollenex.android.common.search.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * @FILELocation com.sollenex.android.common.search.contract.StockContract
 */
public class StockContract {
    public interface StockView extends Presenter {
        void onStockSelected(Stock stock);
        void loadStocks(String query, int page, int size, boolean local);
    }

    public interface StockListCallback {
        void onStocksLoaded(String query, ArrayList<Stock> stocks, boolean more);
        void onStocksFound(ArrayList<Stock> stocks);
    }
}
