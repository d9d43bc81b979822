/*
 * Loads stock search results and keeps a recent-selection history for the stock tab. start reads
 * the saved history first, then runs page 1 of 20 for the constructor's keyword. An empty keyword
 * makes loadStocks hand back that history instead of querying. A response is passed to the view
 * and tracked as search tab "2". onStockSelected moves the picked stock to the front of the
 * history and saves the first 20 entries as JSON in preferences.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.search.contract.StockContract;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

public class StockSearchPresenter implements StockContract.StockView{
    private StockContract.StockListCallback view;
    /**
     * Read by loadStocks for an empty keyword and edited by onStockSelected; it may be null when
     * nothing was stored.
     */
    private ArrayList<Stock> stockHistory;
    private String keyword;
    /**
     * A field, so an overlapping call resets it and a response arriving afterwards is timed from
     * the latest call.
     */
    private long startTime;

    public StockSearchPresenter(StockContract.StockListCallback view, String keyword) {
        this.view = view;
        this.keyword = keyword;
    }

    @Override
    public void start() {
        // History is loaded before the search because an empty keyword returns stockHistory
        // directly.
        loadHistory();
        loadStocks(keyword, 1, 20, false);
    }

    @Override
    public void loadStocks(final String keyword, int page, int pageSize, final boolean append) {
        if (TextUtils.isEmpty(keyword)){
            view.onStocksFound(stockHistory);
            return;
        }
        startTime = System.currentTimeMillis();
        ApiManager.peekInstance();
        ApiManager.getHttpClient().search(keyword, 2, "1", page, pageSize, new HttpCallback<SearchInfo>(){
            @Override
            public void onResponse(SearchInfo searchInfo) {
                // A null SearchInfo skips the view update but still records the timing event.
                if (searchInfo != null) view.onStocksLoaded(keyword, searchInfo.getStockList(), append);
                TrackEvent trackEvent = new TrackEvent(2200, 11);
                trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTime));
                trackEvent.addProperty("search_tab_id", "2");
                EventTracker.track(trackEvent);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // On failure the view gets a null list for the same keyword and append flag, and
                // nothing is tracked.
                view.onStocksLoaded(keyword, null, append);
            }
        });
    }

    public void loadHistory() {
        stockHistory = readHistory();
    }

    private ArrayList<Stock> readHistory() {
        String stock_history = AppPreferences.getString("search_stock_history", "");
        // Gson builds a List for this type token as an ArrayList, which the cast relies on; the
        // result may be null.
        return (ArrayList<Stock>) new Gson().fromJson(stock_history,
                new TypeToken<List<Stock>>() {
                }.getType());

    }

    @Override
    public void onStockSelected(Stock stock) {
        if (stockHistory == null) {
            stockHistory = new ArrayList<Stock>();
        }
        // A stock with symbol "799999" is never recorded, though the history list is still created
        // before this check.
        if (TextUtils.equals(stock.getSymbol(), "799999")) {
            return;
        }
        // Drops the earlier entry with the same symbol; the break leaves the loop right after
        // removing, which keeps the iteration valid.
        for (Stock s : stockHistory) {
            if (s.getSymbol().equals(stock.getSymbol())) {
                stockHistory.remove(s);
                break;
            }
        }
        stockHistory.add(0, stock);
        int size = stockHistory.size();
        // The saved list is capped at 20 while memory keeps them all, e.g. 20 saved plus a new
        // pick saves 20 of 21.
        if (size > 20) {
            size = 20;
        }

        AppPreferences.putString("search_stock_history", new Gson()
                .toJson(stockHistory.subList(0, size), new TypeToken<List<Stock>>() {
                }.getType()));
    }

    @Override
    public void stop() {

    }
}
