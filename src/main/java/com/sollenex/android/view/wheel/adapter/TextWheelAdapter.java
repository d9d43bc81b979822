package com.sollenex.android.view.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a {@link com.sollenex.android.view.wheel.WheelView} made from texts: each row inflates
 * the item layout and puts {@link #getItemText(int)} into its text view.
 */
public abstract class TextWheelAdapter {

    protected final Context context;
    private final int itemResource;
    private int itemTextResource;

    /**
     * @param itemResource     the row layout
     * @param itemTextResource the text view's id in it; 0 when the row itself is the text view
     */
    protected TextWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The row at index, reusing convertView when given; null outside the items. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = itemTextResource == 0 ? (TextView) row : (TextView) row.findViewById(itemTextResource);
        text.setText(getItemText(index));
        return row;
    }
}
