package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * Loads a stock's block trades, newest first, one entry each.
 */
public class BigDealPresenter extends FundListLoader<FundBigDealBean> {

    public BigDealPresenter(ArrayList<CapitalFlowData> items, StockQuote quote, BaseQuickAdapter adapter) {
        super(items, quote, adapter, new TypeToken<ArrayList<FundBigDealBean>>() {
        }.getType(), false);
    }

    @Override
    void request(String symbol, int page, HttpCallback<Object> callback) {
        ApiManager.getHttpClient().getStockBigDeals(symbol, page, PAGE_SIZE, callback);
    }

    @Override
    CapitalFlowData toItem(FundBigDealBean deal) {
        CapitalFlowData data = new CapitalFlowData();
        data.bigDealBean = deal;
        data.tradeDate = deal.td_date;
        return data;
    }
}
