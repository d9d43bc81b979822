/*
 * Backs a list of stock names with one highlighted row. getView inflates a text row for each quote
 * and draws the selected index bold in the primary blue, and every other row in the theme's
 * second-level text colour. setSelectedIndex and moveSelection both change the index and refresh
 * the list through notifyDataSetChanged. moveSelection also returns the new index, so the caller
 * can act on the newly selected quote.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

public class BigChartStockAdapter extends BaseAdapter {

    private final List<StockQuote> quotes;
    private int selectedIndex;
    private Context context;
    private int selectedColor;
    private int normalColor;

    public BigChartStockAdapter(Context context, List<StockQuote> stocks) {
        this.context = context;
        this.quotes = stocks;
        // The context must be an Activity, because the theme colour lookup casts it; any other
        // Context throws ClassCastException here.
        this.normalColor = ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, (Activity) context);
        this.selectedColor = ResourceUtils.getColor(R.color.primary_blue);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    // Moves the selection by offset, wrapping around at both ends
    public int moveSelection(int offset) {
        if (offset != 0) {
            // A step past either end jumps straight to the opposite end instead of wrapping by the
            // remainder: with five quotes, index 1 and offset -3 gives -2, which becomes 4, and
            // index 3 with offset 4 gives 7, which becomes 0.
            selectedIndex = selectedIndex + offset;
            if (selectedIndex < 0) {
                selectedIndex  = quotes.size() - 1;
            }
            if (selectedIndex > quotes.size() - 1) {
                selectedIndex = 0;
            }
            setSelectedIndex(selectedIndex);
        }
        return selectedIndex;

    }

    @Override
    public int getCount() {
        return quotes == null ? 0 : quotes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount returns 0 for a null list, so the list asks for no rows and this lookup is only
        // reached when a list is present.
        StockQuote stock = quotes.get(position);
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_big_chart_stock_list, parent, false);
        view.setText(stock.name);
        // Whichever row matches the index is restyled on every call, so a reused style never
        // lingers after the selection moves.
        final boolean selected = selectedIndex == position;
        view.setTextColor(selected ? selectedColor : normalColor);
        if (selected) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            view.setTypeface(Typeface.DEFAULT);
        }
        return view;
    }
}
