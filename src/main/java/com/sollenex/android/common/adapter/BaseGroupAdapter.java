package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over one group of items. Given a row layout, getView inflates it for a new row
 * and hands back a recycled row as it is; subclasses bind the row after calling super.getView.
 * Without a layout, subclasses build rows themselves.
 */
public abstract class BaseGroupAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int layoutResId;
    protected ArrayList<T> items = new ArrayList<>();

    public BaseGroupAdapter(Context context) {
        this(context, 0);
    }

    public BaseGroupAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The adapter's own list: changes to it show after notifyDataSetChanged.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Replaces the items (null clears them) and refreshes the list.
     */
    public void setItems(Collection<? extends T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<T> newItems) {
        setItems((Collection<? extends T>) newItems);
    }

    public void addItems(Collection<? extends T> moreItems) {
        if (moreItems != null && !moreItems.isEmpty()) {
            items.addAll(moreItems);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null && layoutResId != 0) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }
        return convertView;
    }
}
