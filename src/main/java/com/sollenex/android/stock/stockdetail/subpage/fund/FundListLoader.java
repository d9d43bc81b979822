package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one of a stock's daily lists (margin, connect holdings, block trades, ...) page by page
 * into the list that the adapter shows, one CapitalFlowData a day. A list with a header starts
 * with an empty entry that its header row binds. Refresh starts again from page 1; load-more
 * appends the next page until a short page ends the list. The adapter's load-more row is only
 * told when the adapter still shows this list.
 */
abstract class FundListLoader<T> {

    static final int PAGE_SIZE = 20;

    final ArrayList<CapitalFlowData> items;
    final StockQuote quote;
    final BaseQuickAdapter adapter;
    private final Type listType;
    private final boolean withHeader;
    int page = 1;
    boolean hasMore = true;
    /** Counts refreshes, so that a page answered after a newer refresh is dropped. */
    private int generation;

    FundListLoader(ArrayList<CapitalFlowData> items, StockQuote quote, BaseQuickAdapter adapter, Type listType, boolean withHeader) {
        this.items = items;
        this.quote = quote;
        this.adapter = adapter;
        this.listType = listType;
        this.withHeader = withHeader;
    }

    /** Asks the server for one page of the list. */
    abstract void request(String symbol, int page, HttpCallback<Object> callback);

    /** One day of the list as an entry. */
    abstract CapitalFlowData toItem(T value);

    public void refresh() {
        load(1);
    }

    public void loadMore() {
        if (!hasMore) {
            if (shown()) {
                adapter.loadMoreEnd();
            }
            return;
        }
        load(page + 1);
    }

    private void load(final int wanted) {
        if (quote == null) {
            return;
        }
        if (wanted == 1) {
            generation++;
        }
        final int current = generation;
        HttpCallback<Object> callback = new HttpCallback<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object response) {
                if (current != generation) {
                    return;
                }
                List<T> values = response instanceof List ? (List<T>) response : new ArrayList<T>();
                onPage(wanted, values);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (current == generation) {
                    onFail();
                }
            }
        };
        callback.setAnswerType(listType);
        request(quote.symbol, wanted, callback);
    }

    void onPage(int loadedPage, List<T> values) {
        if (loadedPage == 1) {
            items.clear();
        }
        if (withHeader && items.isEmpty() && !values.isEmpty()) {
            items.add(new CapitalFlowData());
        }
        for (T value : values) {
            items.add(toItem(value));
        }
        page = loadedPage;
        hasMore = values.size() >= PAGE_SIZE;
        adapter.notifyDataSetChanged();
        if (shown()) {
            if (hasMore) {
                adapter.loadMoreComplete();
            } else {
                adapter.loadMoreEnd();
            }
        }
    }

    /** A page that could not be loaded: the load-more row offers to try again. */
    void onFail() {
        if (shown()) {
            adapter.loadMoreFail();
        }
    }

    boolean shown() {
        return adapter.getData() == items;
    }
}
