/*
 * Backs a list of search results. setStocks replaces the rows and the set of picked symbols, and
 * setKeyword sets the text that getView highlights in each row's name and symbol. A row whose
 * symbol is already picked shows its add button as added and disables it. A tap on an enabled
 * button passes the row's Stock to the listener, but the adapter never changes the picked set
 * itself, so the caller reports new picks through setStocks. setKeyword does not refresh the list,
 * so a new highlight appears only at the next refresh, such as the one setStocks makes.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stocks found by the interest picker's search, with the searched text marked; a stock not picked
 * yet can be added.
 */
public class InterestSearchAdapter extends BaseAdapter {

    public interface OnAddClickListener {
        void onAddClick(Stock stock);
    }

    private final Context context;
    private final List<Stock> stocks = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private String keyword = "";
    private OnAddClickListener listener;

    public InterestSearchAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnAddClickListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        // Null becomes the empty string, which mark treats as "no highlight", so mark never reads
        // a null keyword.
        this.keyword = keyword == null ? "" : keyword;
    }

    /**
     * The results, and the symbols already picked (shown as added).
     */
    public void setStocks(List<Stock> results, List<String> selectedSymbols) {
        // Both lists are copied into the adapter's own lists, so later changes to the caller's
        // lists don't reach the rows until the next call.
        stocks.clear();
        if (results != null) {
            stocks.addAll(results);
        }
        selected.clear();
        if (selectedSymbols != null) {
            selected.addAll(selectedSymbols);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Stock getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_interest_search, parent, false);
        final Stock stock = getItem(position);
        ((TextView) view.findViewById(R.id.tv_search_name)).setText(mark(stock.getName()));
        ((TextView) view.findViewById(R.id.tv_search_symbol)).setText(mark(stock.getSymbol()));
        TextView add = view.findViewById(R.id.tv_search_add);
        // A symbol counts as picked only on an exact, case-sensitive match through List.contains.
        boolean added = selected.contains(stock.getSymbol());
        add.setText(added ? R.string.interest_added : R.string.interest_add);
        add.setEnabled(!added);
        // A new listener is set on every bind because a recycled view still holds the previous
        // row's listener; the captured stock is this position's.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the button does nothing.
                if (listener != null) {
                    listener.onAddClick(stock);
                }
            }
        });
        return view;
    }

    /**
     * Highlights only the first case-insensitive match: for keyword "ab" and text "xAbyab" it
     * colours indices 1 to 3. Null text or an empty keyword comes back unchanged.
     */
    private CharSequence mark(String text) {
        if (text == null || keyword.isEmpty()) {
            return text;
        }
        // Both sides are lower-cased so the match ignores case, while the span is set on the
        // original text.
        int start = text.toLowerCase().indexOf(keyword.toLowerCase());
        if (start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blu_level2)),
                start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
