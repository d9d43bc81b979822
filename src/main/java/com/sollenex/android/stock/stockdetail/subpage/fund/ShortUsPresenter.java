/*
 * Supplies US short-selling data to its FundListLoader base: request fetches one page of a
 * symbol's short-selling days from the US endpoint, and toItem wraps each parsed day as a list row
 * dated by its timestamp.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * Loads a US stock's short selling day by day (newest first) behind a header entry.
 */
public class ShortUsPresenter extends FundListLoader<ShortSellingBean.ShortSelling> {

    public ShortUsPresenter(ArrayList<CapitalFlowData> items, StockQuote quote, BaseQuickAdapter adapter) {
        // The TypeToken carries the ArrayList-of-ShortSelling type that Gson needs at runtime,
        // since generics are erased.
        super(items, quote, adapter, new TypeToken<ArrayList<ShortSellingBean.ShortSelling>>() {
        }.getType(), true);
    }

    @Override
    void request(String symbol, int page, HttpCallback<Object> callback) {
        ApiManager.getHttpClient().getUsShortSelling(symbol, page, PAGE_SIZE, callback);
    }

    @Override
    CapitalFlowData toItem(ShortSellingBean.ShortSelling shortSelling) {
        CapitalFlowData data = new CapitalFlowData();
        data.shortSelling = shortSelling;
        data.tradeDate = shortSelling.getTimestamp();
        return data;
    }
}
