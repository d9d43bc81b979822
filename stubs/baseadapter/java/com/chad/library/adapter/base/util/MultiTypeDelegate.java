// Replacement for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): maps items to view types and layouts.
package com.chad.library.adapter.base.util;

import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;

import java.util.List;

public abstract class MultiTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    /** The view type of an item. */
    protected abstract int getItemType(T t);

    public final int getDefItemViewType(List<T> data, int position) {
        T item = data.get(position);
        return item != null ? getItemType(item) : 0;
    }

    public final int getLayoutId(int viewType) {
        int layout = layouts.get(viewType, -1);
        if (layout == -1) throw new IllegalStateException("no layout registered for view type " + viewType);
        return layout;
    }

    public MultiTypeDelegate<T> registerItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }
}
