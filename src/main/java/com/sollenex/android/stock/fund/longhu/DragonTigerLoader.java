/*
 * Loads a stock's dragon-tiger groups ten per request into the list it was given, which the
 * fragment and adapter share. refresh fetches page 1 and replaces the list's contents. loadMore
 * fetches the page after the last one loaded and appends it through the adapter. Every response
 * and every error ends the refresh layout's matching animation.
 */
package com.sollenex.android.stock.fund.longhu;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class DragonTigerLoader {

    private ArrayList<ArrayList<FundDragonTigerBean>> items;
    private StockQuote quote;
    /**
     * Package-private so the fragment can point it at a new adapter when its view is rebuilt.
     */
    DragonTigerAdapter adapter;
    /**
     * Number of the last page loaded; loadMore asks for page + 1.
     */
    private int page = 1;
    boolean hasMore = true;

    public DragonTigerLoader(ArrayList<ArrayList<FundDragonTigerBean>> items, StockQuote quote, DragonTigerAdapter adapter) {
        this.items = items;
        this.quote = quote;
        this.adapter = adapter;
    }

    public void refresh(SmartRefreshLayout smartRefreshLayout, StockQuote quote) {
        ApiManager.getHttpClient().getFundDragonTigerList(quote.symbol
                , 1
                , 10
                , new HttpCallback<ArrayList<ArrayList<FundDragonTigerBean>>>() {
                    @Override
                    public void onResponse(ArrayList<ArrayList<FundDragonTigerBean>> fundDragonTigerBeans) {
                        // Clears and refills the same list object instead of replacing it, because
                        // the adapter holds that object.
                        items.clear();
                        items.addAll(fundDragonTigerBeans);
                        adapter.notifyDataSetChanged();
                        // After a refresh, paging restarts: the next loadMore asks for page 2,
                        // even if earlier paging had stopped.
                        page = 1;
                        hasMore = true;
                        smartRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        e.printStackTrace();
                        smartRefreshLayout.finishRefresh();
                    }
                });
    }

    public void loadMore(SmartRefreshLayout smartRefreshLayout, StockQuote quote) {
        if (!hasMore) {
            // The footer is still finished so it does not stay spinning when there is nothing more
            // to fetch.
            smartRefreshLayout.finishLoadMore();
            return;
        }
        ApiManager.getHttpClient().getFundDragonTigerList(quote.symbol
                , page + 1
                , 10
                , new HttpCallback<ArrayList<ArrayList<FundDragonTigerBean>>>() {
                    @Override
                    public void onResponse(ArrayList<ArrayList<FundDragonTigerBean>> fundDragonTigerBeans) {
                        // Only an empty page ends paging. Tracing it: after page 1, a full page 2
                        // moves page to 2, a short page 3 of five groups still moves page to 3,
                        // and an empty page 4 sets hasMore to false.
                        if (fundDragonTigerBeans.size() > 0) {
                            adapter.addItems(fundDragonTigerBeans);
                            page++;
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }

                        smartRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        e.printStackTrace();
                        // page is left unchanged on error, so the next load-more asks for the same
                        // page again.
                        smartRefreshLayout.finishLoadMore();
                    }
                });
    }
}
