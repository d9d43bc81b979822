/*
 * Contract for a two-dimensional table adapter: row and column counts, per-column width and
 * per-row height, view types and a reusable view per cell, and observers for data changes.
 */
package com.sollenex.android.stock.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
    int getRowCount();

    int getWidth(int column);

    int getItemViewType(int row, int column);

    View getView(int row, int column, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    int getColumnCount();

    int getHeight(int row);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getViewTypeCount();
}
