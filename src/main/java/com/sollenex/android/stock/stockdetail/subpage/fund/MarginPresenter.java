/*
 * Supplies margin-trading data to its FundListLoader base through two hooks: request fetches one
 * page of a symbol's margin-trading days through the shared HTTP client, and toItem wraps each
 * parsed day as a list row.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * Loads a stock's margin trading day by day (newest first) behind a header entry.
 */
public class MarginPresenter extends FundListLoader<FundMarginTradingBean.FundMarginTradingItem> {

    public MarginPresenter(ArrayList<CapitalFlowData> items, StockQuote quote, BaseQuickAdapter adapter) {
        // The anonymous TypeToken subclass keeps the full ArrayList element type at runtime, so
        // Gson can parse the answer into margin-trading items rather than generic maps.
        super(items, quote, adapter, new TypeToken<ArrayList<FundMarginTradingBean.FundMarginTradingItem>>() {
        }.getType(), true);
    }

    @Override
    void request(String symbol, int page, HttpCallback<Object> callback) {
        ApiManager.getHttpClient().getStockMarginTrading(symbol, page, PAGE_SIZE, callback);
    }

    @Override
    CapitalFlowData toItem(FundMarginTradingBean.FundMarginTradingItem item) {
        CapitalFlowData data = new CapitalFlowData();
        data.marginTradingItem = item;
        data.tradeDate = item.td_date;
        return data;
    }
}
