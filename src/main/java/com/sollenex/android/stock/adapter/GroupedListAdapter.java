package com.sollenex.android.stock.adapter;

import android.database.DataSetObserver;

/**
 * A list adapter that tells its observers when its data changes.
 */
public interface GroupedListAdapter {

    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);
}
