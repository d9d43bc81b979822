package com.sollenex.android.stock.view.tableview;

import com.sollenex.android.stock.view.tableview.adapter.recyclerview.CellRecyclerView;
import com.sollenex.android.stock.view.tableview.layoutmanager.CellLayoutManager;
import com.sollenex.android.stock.view.tableview.layoutmanager.ColumnHeaderLayoutManager;

/**
 * The table that an {@link com.sollenex.android.stock.view.tableview.adapter.AbstractTableAdapter}
 * fills: its column header list, row header list and cell rows, and their layout managers.
 */
public interface TableAdapter {

    CellRecyclerView getColumnHeaderRecyclerView();

    CellRecyclerView getRowHeaderRecyclerView();

    CellRecyclerView getCellRecyclerView();

    ColumnHeaderLayoutManager getColumnHeaderLayoutManager();

    CellLayoutManager getCellLayoutManager();

    /** A fixed-width table keeps the widths its cells measure; otherwise columns are aligned. */
    boolean hasFixedWidth();
}
