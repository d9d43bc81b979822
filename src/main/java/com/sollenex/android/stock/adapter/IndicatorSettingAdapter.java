package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.sollenex.android.R;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;

import java.util.List;

/**
 * The rows of a chart settings list, one indicator each with its drag handle; dragging a row
 * reorders the items (type 0 intraday panes, 1 K-line indicators).
 */
public class IndicatorSettingAdapter extends ArrayAdapter<IndicatorSettingItem> {

    private final Context context;
    private final int type;

    public IndicatorSettingAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setItems(List<IndicatorSettingItem> items) {
        clear();
        if (items != null) {
            addAll(items);
        }
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_indicator_setting, parent, false);
        }
        ((TextView) row.findViewById(R.id.indicator_name)).setText(getItem(position).getKey());
        return row;
    }
}
