package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.USF10Dividend;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a US stock's dividends: the payment date, the plan and the ex-dividend date. A missing value shows "--". The
 * list that getItems returns is the one shown, so callers may add to it and set it again.
 */
public class USF10DividendAdapter extends RecyclerView.Adapter<USF10DividendAdapter.RowHolder> {

    private final Context context;
    private List<USF10Dividend.ItemsBean> items = new ArrayList<>();

    public USF10DividendAdapter(Context context) {
        this.context = context;
    }

    public List<USF10Dividend.ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<USF10Dividend.ItemsBean> items) {
        this.items = items == null ? new ArrayList<USF10Dividend.ItemsBean>() : items;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_dividend_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        USF10Dividend.ItemsBean item = items.get(position);
        holder.first.setText(orDash(item.getDividend_date()));
        holder.second.setText(orDash(item.getExplain()));
        holder.third.setText(orDash(item.getExright_date()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static String orDash(String text) {
        return text == null || text.isEmpty() ? "--" : text;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView first;
        final TextView second;
        final TextView third;

        RowHolder(View itemView) {
            super(itemView);
            first = (TextView) itemView.findViewById(R.id.dividend_row_first);
            second = (TextView) itemView.findViewById(R.id.dividend_row_second);
            third = (TextView) itemView.findViewById(R.id.dividend_row_third);
        }
    }
}
