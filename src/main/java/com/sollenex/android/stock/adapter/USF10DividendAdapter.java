package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sollenex.android.stock.model.USF10Dividend;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a US stock's dividends: the payment date, the plan and the ex-dividend date, in
 * HkDividendAdapter's rows. The list that getItems returns is the one shown, so callers may add
 * to it and set it again.
 */
public class USF10DividendAdapter extends RecyclerView.Adapter<HkDividendAdapter.RowHolder> {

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
    public HkDividendAdapter.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return HkDividendAdapter.RowHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(HkDividendAdapter.RowHolder holder, int position) {
        USF10Dividend.ItemsBean item = items.get(position);
        holder.bind(item.getDividend_date(), item.getExplain(), item.getExright_date());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
