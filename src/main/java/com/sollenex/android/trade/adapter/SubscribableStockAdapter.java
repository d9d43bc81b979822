/*
 * Fills one list row per subscribable issue. The base adapter supplies the row view, and getView
 * writes the issue's fields into it and attaches a click handler that forwards that row's item to
 * whichever listener is set when the click happens. The constructor's type fixes the quantity unit
 * for every row of the adapter.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.model.SubscribableStock;

/**
 * New stocks (type 1) or bonds (type 2) open for subscription: name and code, issue price, the
 * most one may subscribe and the day subscription opens. A tap hands the stock on.
 */
public class SubscribableStockAdapter extends BaseGroupAdapter<SubscribableStock> {

    public interface OnStockClickListener {
        void onStockClick(SubscribableStock stock);
    }

    /**
     * Chosen once at construction: 1 puts "股" after the maximum quantity, and any other value puts
     * "张".
     */
    private final int type;
    /**
     * May stay null, in which case clicks are ignored. It can be swapped at any time, since each
     * click reads the field when it happens.
     */
    private OnStockClickListener onStockClickListener;

    public SubscribableStockAdapter(Context context, int type) {
        super(context, R.layout.trade_subscribable_stock_item);
        this.type = type;
    }

    public void setOnStockClickListener(OnStockClickListener listener) {
        this.onStockClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row layout, so the texts set below overwrite
        // whatever a recycled row showed.
        View view = super.getView(position, convertView, parent);
        final SubscribableStock stock = getItem(position);
        ((TextView) view.findViewById(R.id.subscribable_name)).setText(stock.getName());
        ((TextView) view.findViewById(R.id.subscribable_code)).setText(stock.getOnlSubcode());
        ((TextView) view.findViewById(R.id.subscribable_price)).setText(TradeHelper2.formatPrice(stock.getIssPrice()));
        ((TextView) view.findViewById(R.id.subscribable_max)).setText(TradeHelper2.formatQuantity(stock.getOnlSubMaxqty())
                + (type == 1 ? "股" : "张"));
        ((TextView) view.findViewById(R.id.subscribable_date)).setText(stock.getFormattedOnlSubbegDate());
        // A new listener per bind captures this position's stock, so a recycled row always reports
        // the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onStockClickListener != null) {
                    onStockClickListener.onStockClick(stock);
                }
            }
        });
        return view;
    }
}
