package com.sollenex.android.stock.view.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sollenex.android.stock.adapter.StockTableAdapter;

/**
 * A small fixed table: the adapter fills it with a header row and one row per indicator, and
 * fills it again on each refresh.
 */
public class TableView extends LinearLayout {

    private StockTableAdapter adapter;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(StockTableAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        adapter.refresh();
    }

    public StockTableAdapter getAdapter() {
        return adapter;
    }
}
