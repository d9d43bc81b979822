/*
 * Backs a grid of InterestStock rows, each carrying a picked flag. setInterestStocks replaces the
 * rows, select toggles one row by position, and addQuote puts a searched quote at the front,
 * already picked. The flags live on the InterestStock objects themselves, so hasSelection,
 * getSelectedStocks and getSymbols read them back in grid order. getView shows the name and a
 * quote line, and marks the cell both selected and activated from the flag. The type given at
 * construction is only kept and returned by getType.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The grid of stocks offered to a new user: each shows its name, price and change, and a tap picks
 * or unpicks it.
 */
public class InterestStockAdapter extends BaseAdapter {

    private final Context context;
    private final String type;
    private final List<InterestStock> stocks = new ArrayList<>();

    public InterestStockAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    public void setInterestStocks(List<InterestStock> interestStocks) {
        // The list is copied, but the InterestStock objects are shared with the caller, so select
        // and addQuote change the caller's objects too.
        stocks.clear();
        if (interestStocks != null) {
            stocks.addAll(interestStocks);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds a stock found by search, picked, ahead of the others; one already there is picked.
     */
    public void addQuote(StockQuote quote) {
        if (quote == null) {
            return;
        }
        // A symbol already in the grid is matched with equals and only picked, not moved or added
        // again, so this path never adds a second row for that symbol.
        for (InterestStock stock : stocks) {
            if (stock.getSymbol() != null && stock.getSymbol().equals(quote.symbol)) {
                stock.setSelected(true);
                notifyDataSetChanged();
                return;
            }
        }
        // The new row takes the quote's current price and percent, which getView shows on its
        // quote line.
        InterestStock added = new InterestStock(quote.symbol, quote.name, quote.current, quote.percent);
        added.setSelected(true);
        // Index 0 places the searched stock first in the grid.
        stocks.add(0, added);
        notifyDataSetChanged();
    }

    public void select(int position) {
        InterestStock stock = getItem(position);
        // This toggles the flag, so a second tap on the same position unpicks the stock.
        stock.setSelected(!stock.isSelected());
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        for (InterestStock stock : stocks) {
            if (stock.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The symbols of the picked stocks.
     */
    public List<String> getSelectedStocks() {
        // A new list on each call, in grid order; it is empty when nothing is picked.
        List<String> symbols = new ArrayList<>();
        for (InterestStock stock : stocks) {
            if (stock.isSelected()) {
                symbols.add(stock.getSymbol());
            }
        }
        return symbols;
    }

    /**
     * The picked symbols joined by commas, as the follow request takes them.
     */
    public String getSymbols() {
        // The comma goes only before the second and later symbols: picks A, B and C give "A,B,C",
        // and a single pick gives the bare symbol.
        StringBuilder builder = new StringBuilder();
        for (String symbol : getSelectedStocks()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(symbol);
        }
        return builder.toString();
    }

    public String getSymbol(int position) {
        return getItem(position).getSymbol();
    }

    public String getType() {
        return type;
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public InterestStock getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_interest_stock, parent, false);
        // The quote line uses Locale.US so the decimal separator is always a dot. Price 12.5 with
        // percent -1.234 shows as "12.50  -1.23%", and %+ also puts a sign on positive changes.
        InterestStock stock = getItem(position);
        ((TextView) view.findViewById(R.id.tv_interest_name)).setText(stock.getName());
        ((TextView) view.findViewById(R.id.tv_interest_quote)).setText(
                String.format(Locale.US, "%.2f  %+.2f%%", stock.getCurrent(), stock.getPercent()));
        // Both states are set from the flag on every bind, so a recycled cell does not keep the
        // previous row's look.
        view.setSelected(stock.isSelected());
        view.setActivated(stock.isSelected());
        return view;
    }
}
