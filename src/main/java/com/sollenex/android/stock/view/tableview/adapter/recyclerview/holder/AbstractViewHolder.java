package com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder of the table's cells and headers; it hears when the list it sits in starts or stops
 * scrolling.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }

    /** The scroll state of the list that holds this cell (RecyclerView.SCROLL_STATE_*). */
    public void onStateChanged(int scrollState) {
    }
}
