package com.sollenex.android.stock.view.scrollabletable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * What a {@link ScrollableTable} shows: the size of the table, each column's width, and the
 * header and cell views. Column 0 stays in place while the other columns scroll sideways.
 */
public abstract class TableAdapter<H extends RecyclerView.ViewHolder, I extends RecyclerView.ViewHolder> {

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /** In pixels. */
    public abstract int getColumnWidth(int row, int column);

    /** The kind of cell, handed to onCreateItemViewHolder; 0 unless the adapter has several. */
    public int getItemViewType(int row, int column) {
        return 0;
    }

    /** The viewType is the column of the header cell. */
    public abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    /** The viewType handed to onCreateHeaderViewHolder for a header cell: its column. */
    public int getHeaderViewType(int column) {
        return column;
    }

    public abstract void onBindHeaderViewHolder(H holder, int column);

    public abstract I onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(I holder, int row, int column);

    /** The column that stays in place while the others scroll. */
    public int getFirstColumnIndex() {
        return 0;
    }

    /** The adapters name the fixed column in these forms too. */
    public int getFirstColumn() {
        return getFirstColumnIndex();
    }

    public int getFixedColumn() {
        return getFirstColumnIndex();
    }

    public int getFixedColumnIndex() {
        return getFirstColumnIndex();
    }

    /** Where the value columns are counted from: the fixed column. */
    public int getValueOffset() {
        return getFirstColumnIndex();
    }

    /** The header's row: the table asks for header cells apart, so no data row has this index. */
    public int getHeaderRow() {
        return -1;
    }

    public int getHeaderRowIndex() {
        return getHeaderRow();
    }

    public int getHeadRowIndex() {
        return getHeaderRow();
    }

    /** Called after every cell of a row is bound, with the row's view. */
    public void onRowBound(View rowView, int row) {
    }

    /**
     * A cell holder for adapters that need no fields of their own.
     */
    public static class ScrollableTableViewHolder extends RecyclerView.ViewHolder {
        public ScrollableTableViewHolder(View itemView) {
            super(itemView);
        }
    }
}
