package com.sollenex.android.stock.view.scrollabletable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the app's table adapters (quotes, rankings, portfolios). Adapters may build their
 * cells under the names onCreateViewHolder/onBindViewHolder instead of the item forms, and
 * mark a row's pushed price change in flashPriceChange after the row is bound.
 */
public abstract class ScrollableTableAdapter<H extends RecyclerView.ViewHolder, I extends RecyclerView.ViewHolder>
        extends TableAdapter<H, I> {

    @Override
    public I onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(I holder, int row, int column) {
        onBindViewHolder(holder, row, column);
    }

    /** Adapters that don't build cells under the item names build them here. */
    public I onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException(getClass().getName() + " builds no cells");
    }

    public void onBindViewHolder(I holder, int row, int column) {
        throw new IllegalStateException(getClass().getName() + " binds no cells");
    }

    @Override
    public void onRowBound(View rowView, int row) {
        flashPriceChange(rowView, row);
    }

    /** Shows the pushed price change of a row on its view; nothing by default. */
    public void flashPriceChange(View rowView, int row) {
    }
}
