package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the F10 tab: a title over a table of rows that the section loads for its quote.
 * A refresh layout handed in is told when the section's load ends.
 */
public abstract class F10SectionFragment extends BaseFragment {

    protected StockQuote quote;
    private TextView emptyView;
    private LinearLayout rowsView;
    private SmartRefreshLayout refreshLayout;

    protected static <T extends F10SectionFragment> T withQuote(T fragment, StockQuote quote) {
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Screens that open a section on its own pass the quote as "extra_stock".
            quote = getArguments().containsKey("quote") ? getArguments().<StockQuote>getParcelable("quote")
                    : getArguments().<StockQuote>getParcelable("extra_stock");
        }
        View view = inflater.inflate(R.layout.fragment_f10_section, container, false);
        ((TextView) view.findViewById(R.id.f10_section_title)).setText(getTitle());
        rowsView = view.findViewById(R.id.f10_section_rows);
        emptyView = view.findViewById(R.id.f10_section_empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Loads the section again; without a quote symbol there is nothing to load.
     */
    public void refresh() {
        if (quote != null && !TextUtils.isEmpty(quote.symbol) && rowsView != null) {
            load();
        }
    }

    /**
     * A refresh layout reloads the section and is finished when the load ends; null detaches it.
     */
    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        if (refreshLayout != null) {
            refresh();
        }
    }

    protected abstract String getTitle();

    protected abstract void load();

    /**
     * Shows the rows, each row's cells side by side; no rows shows the empty text.
     */
    protected void showRows(List<String[]> rows) {
        if (rowsView == null) {
            return;
        }
        rowsView.removeAllViews();
        for (String[] row : rows) {
            LinearLayout rowView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.f10_section_row, rowsView, false);
            for (int i = 0; i < row.length; i++) {
                TextView cell = new TextView(getContext());
                cell.setText(row[i]);
                cell.setGravity(i == 0 ? android.view.Gravity.START : android.view.Gravity.END);
                cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 2 : 1));
                rowView.addView(cell);
            }
            rowsView.addView(rowView);
        }
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        loadEnded();
    }

    /**
     * The load failed: the rows shown before stay, with none the empty text shows.
     */
    protected void showFailed() {
        if (rowsView != null) {
            emptyView.setVisibility(rowsView.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        }
        loadEnded();
    }

    private void loadEnded() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * One row an item, the named fields in order; a missing field shows "--".
     */
    protected static List<String[]> rowsOf(JsonArray items, String... keys) {
        List<String[]> rows = new ArrayList<>();
        if (items == null) {
            return rows;
        }
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String[] row = new String[keys.length];
            for (int i = 0; i < keys.length; i++) {
                row[i] = textOf(item, keys[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Label and value rows for the fields of an object that are present, in the labels' order.
     */
    protected static List<String[]> labelledRows(JsonObject object, String[][] labels) {
        List<String[]> rows = new ArrayList<>();
        if (object == null) {
            return rows;
        }
        for (String[] label : labels) {
            if (object.has(label[0]) && !object.get(label[0]).isJsonNull()) {
                rows.add(new String[]{label[1], textOf(object, label[0])});
            }
        }
        return rows;
    }

    protected static String textOf(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value == null || value.isJsonNull() ? "--" : value.getAsString();
    }
}
