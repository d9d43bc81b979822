package com.sollenex.android.stock.view.tableview.sort;

public class RowHeaderSortHelper {
    private SortState sortState;

    /**
     * Get the current sort state.
     *
     * @return the current sort state.
     */

    public SortState getSortState() {
        return sortState;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing RowHeaderSortHelper instance.
     */
    public class TableViewSorterException extends Exception {
        public TableViewSorterException() {
            super("For sorting process, column header view holders must be extended from AbstractSorterViewHolder class");
        }
    }
}
