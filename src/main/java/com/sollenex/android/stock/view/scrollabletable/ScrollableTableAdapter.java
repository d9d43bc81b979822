package com.sollenex.android.stock.view.scrollabletable;

import android.support.v7.widget.RecyclerView;

/**
 * The base of the app's table adapters (quotes, rankings, portfolios).
 */
public abstract class ScrollableTableAdapter<H extends RecyclerView.ViewHolder, I extends RecyclerView.ViewHolder>
        extends TableAdapter<H, I> {
}
