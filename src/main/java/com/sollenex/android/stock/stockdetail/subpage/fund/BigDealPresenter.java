/*
 * Loads a stock's block trades page by page in one of two modes. The first constructor uses
 * FundListLoader as it is, turning each deal into a CapitalFlowData entry. The second keeps the
 * deals themselves in the caller's list and passes a null base adapter. Each override checks deals
 * to take its own path in that mode: pages go into deals, the list adapter is notified, and the
 * SmartRefreshLayout passed to refresh or loadMore is finished.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.adapter.BigDealAdapter;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a stock's block trades, newest first, one entry each.
 */
public class BigDealPresenter extends FundListLoader<FundBigDealBean> {

    public BigDealPresenter(ArrayList<CapitalFlowData> items, StockQuote quote, BaseQuickAdapter adapter) {
        super(items, quote, adapter, new TypeToken<ArrayList<FundBigDealBean>>() {
        }.getType(), false);
    }

    /** The big-deal page's deals, shown by a list adapter, and its refresh layout. */
    private ArrayList<FundBigDealBean> deals;
    private BigDealAdapter dealAdapter;
    private SmartRefreshLayout layout;

    /**
     * Loads into the deals themselves, which the list adapter shows.
     */
    public BigDealPresenter(ArrayList<FundBigDealBean> deals, StockQuote quote, BigDealAdapter adapter) {
        // The base adapter is null here, so every base path that uses it must be bypassed while
        // deals is set.
        this(new ArrayList<CapitalFlowData>(), quote, (BaseQuickAdapter) null);
        this.deals = deals;
        this.dealAdapter = adapter;
    }

    public void refresh(SmartRefreshLayout layout) {
        this.layout = layout;
        refresh();
    }

    public void loadMore(SmartRefreshLayout layout) {
        this.layout = layout;
        // No request is sent when the last page was short; the layout is told there is nothing
        // more.
        if (!hasMore) {
            layout.finishLoadMoreWithNoMoreData();
            return;
        }
        loadMore();
    }

    @Override
    void onPage(int loadedPage, List<FundBigDealBean> values) {
        if (deals == null) {
            super.onPage(loadedPage, values);
            return;
        }
        // Page 1 means a refresh, so earlier deals are replaced rather than appended.
        if (loadedPage == 1) {
            deals.clear();
        }
        deals.addAll(values);
        page = loadedPage;
        // A full page of PAGE_SIZE (20) deals means another may follow; a page of 13 ends the
        // list.
        hasMore = values.size() >= PAGE_SIZE;
        dealAdapter.notifyDataSetChanged();
        if (layout != null) {
            layout.finishRefresh();
            // Both are finished because the same callback serves refresh and load-more.
            layout.finishLoadMore();
            layout.setNoMoreData(!hasMore);
        }
    }

    @Override
    void onFail() {
        if (deals == null) {
            super.onFail();
        } else if (layout != null) {
            // The false argument marks the refresh or load-more as failed.
            layout.finishRefresh(false);
            layout.finishLoadMore(false);
        }
    }

    @Override
    boolean shown() {
        // False in deals mode, which also keeps super.shown from reading the null adapter.
        return deals == null && super.shown();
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
