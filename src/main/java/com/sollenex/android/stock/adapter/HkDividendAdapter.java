package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.HKF10Dividend;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a Hong Kong stock's dividends: the payment date, the plan and the ex-dividend date. A missing value shows "--". The
 * list that getItems returns is the one shown, so callers may add to it and set it again.
 */
public class HkDividendAdapter extends RecyclerView.Adapter<HkDividendAdapter.RowHolder> {

    private final Context context;
    private List<HKF10Dividend.BonusBean> items = new ArrayList<>();

    public HkDividendAdapter(Context context) {
        this.context = context;
    }

    public List<HKF10Dividend.BonusBean> getItems() {
        return items;
    }

    public void setItems(List<HKF10Dividend.BonusBean> items) {
        this.items = items == null ? new ArrayList<HKF10Dividend.BonusBean>() : items;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        HKF10Dividend.BonusBean item = items.get(position);
        holder.bind(item.getDatedivpy(), item.getDivdstep(), item.getDertsdiv());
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

        static RowHolder create(Context context, ViewGroup parent) {
            return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_dividend_row, parent, false));
        }

        void bind(String first, String second, String third) {
            this.first.setText(orDash(first));
            this.second.setText(orDash(second));
            this.third.setText(orDash(third));
        }
    }
}
