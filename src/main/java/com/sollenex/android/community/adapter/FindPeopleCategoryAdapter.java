/*
 * Shows each industry's name in its own TextView row and marks the row at selectedPosition as
 * selected. setIndustries redraws at once. Moving the public selectedPosition only shows at the
 * next redraw, so the screen must notify after changing it.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.IndustryOfUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The find-people screen's category column: one row per industry, the selected row marked.
 */
public class FindPeopleCategoryAdapter extends BaseAdapter {

    /** The row the screen shows users of; the screen moves it when a row is tapped. */
    public int selectedPosition = 0;

    private final LayoutInflater inflater;
    private List<IndustryOfUser> industries = new ArrayList<>();

    public FindPeopleCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself and redraws immediately.
     */
    public void setIndustries(List<IndustryOfUser> industries) {
        this.industries = industries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return industries.size();
    }

    @Override
    public IndustryOfUser getItem(int position) {
        return industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the industry's id, not its position.
        return industries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_find_people_category, parent, false));
        row.setText(industries.get(position).getName());
        // setSelected lets the row's layout draw its selected state, and it is cleared again on
        // recycled rows that are no longer selected.
        row.setSelected(position == selectedPosition);
        return row;
    }
}
