package com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder;

import android.view.View;

import com.sollenex.android.stock.view.tableview.sort.SortState;

/**
 * A column header holder that hears when its column's sort state changes.
 */
public abstract class BaseViewHolder2 extends AbstractViewHolder {

    public BaseViewHolder2(View itemView) {
        super(itemView);
    }

    public void onSortStateChanged(SortState state) {
    }
}
