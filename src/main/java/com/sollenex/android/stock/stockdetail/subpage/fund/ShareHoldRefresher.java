/*
 * Supplies connect-holding data to its FundListLoader base: request fetches one page of a symbol's
 * holding days, and toItem turns each parsed holding into a list row dated by the holding's
 * timestamp.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * Loads a stock's connect holdings day by day (newest first) behind a header entry.
 */
public class ShareHoldRefresher extends FundListLoader<ShareHoldingBean.ShareHolding> {

    public ShareHoldRefresher(ArrayList<CapitalFlowData> items, StockQuote quote, BaseQuickAdapter adapter) {
        // Gson needs the element type captured by this TypeToken to build ShareHolding objects,
        // because the generic ArrayList type is erased at runtime.
        super(items, quote, adapter, new TypeToken<ArrayList<ShareHoldingBean.ShareHolding>>() {
        }.getType(), true);
    }

    @Override
    void request(String symbol, int page, HttpCallback<Object> callback) {
        ApiManager.getHttpClient().getStockShareHolding(symbol, page, PAGE_SIZE, callback);
    }

    @Override
    CapitalFlowData toItem(ShareHoldingBean.ShareHolding holding) {
        CapitalFlowData data = new CapitalFlowData();
        data.shareHolding = holding;
        // The date comes from getTimestamp(), not from a td_date field as margin rows do, so each
        // row kind reads its date its own way.
        data.tradeDate = holding.getTimestamp();
        return data;
    }
}
