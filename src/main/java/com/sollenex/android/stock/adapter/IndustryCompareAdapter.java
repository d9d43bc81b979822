package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.FinancialIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of the industry comparison: the industry's stocks in the list's order with their rank
 * and value.
 */
public class IndustryCompareAdapter extends BaseAdapter {

    private final Context context;
    private final String column;
    private final boolean showSymbol;
    private List<FinancialIndicator> data = new ArrayList<>();

    public IndustryCompareAdapter(Context context, String column, boolean showSymbol) {
        this.context = context;
        this.column = column;
        this.showSymbol = showSymbol;
    }

    public void setData(List<FinancialIndicator> data) {
        this.data = data == null ? new ArrayList<FinancialIndicator>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FinancialIndicator getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.stock_industry_compare_item, parent, false);
        FinancialIndicator stock = getItem(position);
        ((TextView) view.findViewById(R.id.rank)).setText(String.valueOf(position + 1));
        String name = stock.getName() == null ? "" : stock.getName();
        if (showSymbol && stock.getSymbol() != null && !stock.getSymbol().isEmpty()) {
            name = name + " " + stock.getSymbol();
        }
        ((TextView) view.findViewById(R.id.name)).setText(name);
        ((TextView) view.findViewById(R.id.value)).setText(IndustryCompareUtils.formatValue(IndustryCompareUtils.valueOf(stock, column), column));
        return view;
    }
}
