package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.R;
import com.sollenex.temp.stock.PortfolioStock;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The portfolio editor's rows: a check box (kept in the caller's map by symbol), the stock's name
 * and symbol, a button that moves the row to the top, and a drag handle. Dragging swaps the stocks
 * in the caller's own list, and an inserted stock goes into that list.
 */
public class EditPortfolioListAdapter extends BaseAdapter implements Swappable, Insertable<PortfolioStock> {

    /** What the user asked for on a row. */
    public interface OnItemActionListener {
        void onMoveToTop(int position);

        void onCheckChanged();
    }

    private final LayoutInflater inflater;
    private List<PortfolioStock> stocks;
    private Map<String, Boolean> checkedMap;
    private OnItemActionListener listener;
    private int category;

    public EditPortfolioListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setStocks(List<PortfolioStock> stocks) {
        this.stocks = stocks;
    }

    public void setCheckedMap(Map<String, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public PortfolioStock getStock(int position) {
        return stocks.get(position);
    }

    @Override
    public int getCount() {
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public PortfolioStock getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return stocks.get(position).getSymbol().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void swapItems(int first, int second) {
        Collections.swap(stocks, first, second);
        notifyDataSetChanged();
    }

    /** Moves an item of the list to the index (the move-to-top button), or adds a new one there. */
    @Override
    public void add(int index, PortfolioStock item) {
        stocks.remove(item);
        stocks.add(index, item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.item_edit_portfolio_stock, parent, false);
        final PortfolioStock stock = stocks.get(position);
        ((TextView) row.findViewById(R.id.edit_stock_name)).setText(stock.getStockName());
        ((TextView) row.findViewById(R.id.edit_stock_symbol)).setText(stock.getSymbol());
        final CheckBox check = (CheckBox) row.findViewById(R.id.edit_stock_check);
        Boolean checked = checkedMap == null ? null : checkedMap.get(stock.getSymbol());
        check.setChecked(checked != null && checked);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedMap != null) {
                    checkedMap.put(stock.getSymbol(), check.isChecked());
                }
                if (listener != null) {
                    listener.onCheckChanged();
                }
            }
        });
        row.findViewById(R.id.edit_stock_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoveToTop(position);
                }
            }
        });
        return row;
    }
}
