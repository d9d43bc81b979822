package com.sollenex.android.stock.view.tableview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.sollenex.android.stock.view.tableview.TableAdapter;
import com.sollenex.android.stock.view.tableview.util.ViewWidthUtils;

/**
 * Vertical layout of the table's rows (each row a horizontal list of cells). It remembers the
 * width of each cell, by row and column, and fits the visible rows to a column whose width changed.
 */
public class CellLayoutManager extends LinearLayoutManager {
    private final SparseArray<SparseIntArray> cachedWidths = new SparseArray<>();
    private final TableAdapter tableView;

    public CellLayoutManager(Context context, TableAdapter tableView) {
        super(context, VERTICAL, false);
        this.tableView = tableView;
    }

    /** -1 while the cell has not been measured. */
    public int getCacheWidth(int row, int column) {
        SparseIntArray rowWidths = cachedWidths.get(row);
        return rowWidths == null ? -1 : rowWidths.get(column, -1);
    }

    public void setCacheWidth(int row, int column, int width) {
        SparseIntArray rowWidths = cachedWidths.get(row);
        if (rowWidths == null) {
            rowWidths = new SparseIntArray();
            cachedWidths.put(row, rowWidths);
        }
        rowWidths.put(column, width);
    }

    /** Rows fit their columns only while the rows are at rest (not flung vertically). */
    public boolean shouldFitColumns(int row) {
        return tableView.getCellRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    /** Gives the column the header's width in every visible row. */
    public void fitWidthSize(int column, boolean scrollingLeft) {
        int width = tableView.getColumnHeaderLayoutManager().getCacheWidth(column);
        if (width == -1) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View rowView = getChildAt(i);
            if (!(rowView instanceof RecyclerView)) {
                continue;
            }
            int row = getPosition(rowView);
            RecyclerView.LayoutManager rowLayout = ((RecyclerView) rowView).getLayoutManager();
            View cell = rowLayout == null ? null : rowLayout.findViewByPosition(column);
            if (cell != null && getCacheWidth(row, column) != width) {
                ViewWidthUtils.setWidth(cell, width);
                setCacheWidth(row, column, width);
            }
        }
    }
}
