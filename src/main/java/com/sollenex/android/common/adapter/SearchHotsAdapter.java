package com.sollenex.android.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.SearchHots;

import java.util.List;

/**
 * The search page's hot terms in a grid, one name a cell.
 */
public class SearchHotsAdapter extends BaseGroupAdapter<SearchHots> {

    public SearchHotsAdapter(Context context) {
        super(context, R.layout.item_search_hot);
    }

    public void setData(List<SearchHots> hots) {
        setItems(hots);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        SearchHots hot = getItem(position);
        // A term without a name shows the page it opens.
        view.setText(TextUtils.isEmpty(hot.getName()) ? hot.getTarget() : hot.getName());
        return view;
    }
}
