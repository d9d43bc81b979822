package com.sollenex.android.stock.view.tableview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseIntArray;

/**
 * Horizontal layout of the column headers; it remembers each column's width so that the cell rows
 * can take the same widths.
 */
public class ColumnHeaderLayoutManager extends LinearLayoutManager {
    private final SparseIntArray cachedWidths = new SparseIntArray();

    public ColumnHeaderLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    /** -1 while the column has not been measured. */
    public int getCacheWidth(int column) {
        return cachedWidths.get(column, -1);
    }

    public void setCacheWidth(int column, int width) {
        cachedWidths.put(column, width);
    }
}
