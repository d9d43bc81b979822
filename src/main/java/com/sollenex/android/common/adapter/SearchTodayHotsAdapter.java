/*
 * setData hands the list to the base class's setItems, and getView labels the view the base class
 * returns with each item's rank and title.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.SearchTodayHots;

import java.util.List;

/**
 * Today's hot searches in a grid, numbered from 1 in the order the server ranks them.
 */
public class SearchTodayHotsAdapter extends BaseGroupAdapter<SearchTodayHots> {

    public SearchTodayHotsAdapter(Context context) {
        super(context, R.layout.item_search_hot);
    }

    public void setData(List<SearchTodayHots> hots) {
        setItems(hots);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The rank is the position plus one, so the first item reads "1. " followed by its title.
        // The cast requires item_search_hot to inflate to a TextView.
        view.setText((position + 1) + ". " + getItem(position).getTitle());
        return view;
    }
}
