// Replacement for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): binds one view type of a MultipleItemRvAdapter.
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    public Context mContext;
    public List<T> mData;

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);

    /** Called when the item is tapped. */
    public void onClick(V helper, T data, int position) {
    }

    /** Called when the item is held; true when handled. */
    public boolean onLongClick(V helper, T data, int position) {
        return false;
    }
}
