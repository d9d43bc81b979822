/*
 * Keeps a DataSetObservable so subclasses of the grouped list adapter can tell their registered
 * DataSetObservers when data changes.
 */
package com.sollenex.android.stock.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class BaseDataSetAdapter implements GroupedListAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        // Calls onChanged on each registered observer.
        observable.notifyChanged();
    }
}
