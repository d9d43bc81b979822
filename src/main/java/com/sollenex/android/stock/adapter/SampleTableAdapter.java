package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What a {@link com.sollenex.android.stock.view.TableFixHeaders} shows: row -1 is the header row
 * and column -1 the fixed first column; each cell is its layout with the cell's text in
 * android.R.id.text1, then bound by {@link #bindView}.
 */
public abstract class SampleTableAdapter {

    private final Context context;
    private Runnable observer;

    public SampleTableAdapter(Context context) {
        this.context = context;
    }

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public abstract CharSequence getCellString(int row, int column);

    public abstract int getLayoutResource(int row, int column);

    public abstract void bindView(View view, int row, int column);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    /** The cell's view: its layout, text and binding. */
    public View getView(int row, int column, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(getLayoutResource(row, column), parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getCellString(row, column));
        bindView(view, row, column);
        return view;
    }

    /** The table that shows this adapter, told of each change. */
    public void setObserver(Runnable observer) {
        this.observer = observer;
    }

    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }
}
