package com.sollenex.android.stockchart.view.pankou.listener;

/**
 * Asked for the trades of symbol older than timestamp when the trade list is scrolled to its top.
 */
public interface LoadMoreListener {
    void onLoadMore(String symbol, long timestamp);
}
