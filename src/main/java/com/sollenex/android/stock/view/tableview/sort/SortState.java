package com.sollenex.android.stock.view.tableview.sort;

/**
 * How a column of the table is sorted.
 */
public enum SortState {
    ASCENDING,
    DESCENDING,
    UNSORTED
}
