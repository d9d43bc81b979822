/*
 * Requests the first page of 30 margin trading days for the stock in the "quote" extra and lists
 * each day as one text row under a fixed header. An empty view shows when there are no rows. A
 * missing quote or symbol, a failed request and an answer without a list all end in that same
 * empty state. The title comes from the "title" extra, or from a string resource when that extra
 * is empty.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An A-share's margin trading, a row a trading day: the financing balance, what was bought on
 * margin and the net bought. Opened with the stock ("quote") and the icon's "title".
 */
public class RongActivity extends AppBaseActivity {

    /**
     * Rows asked for in the single request; only page 1 is ever fetched.
     */
    static final int PAGE_SIZE = 30;

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_table);
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.screens_rong_title) : title);
        ((TextView) findViewById(R.id.screens_header)).setText(R.string.screens_rong_header);
        emptyView = (TextView) findViewById(R.id.screens_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.screens_list)).setAdapter(adapter);

        StockQuote quote = getIntent().getParcelableExtra("quote");
        if (quote == null || TextUtils.isEmpty(quote.symbol)) {
            showRows(new ArrayList<String>());
            return;
        }
        // Asks for page 1 with PAGE_SIZE rows.
        ApiManager.getHttpClient().getStockMarginTrading(quote.symbol, 1, PAGE_SIZE, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                showRows(toRows(response.getAsJsonArray("list")));
            }

            @Override
            public void onError(SNBFClientException error) {
                showRows(new ArrayList<String>());
            }
        });
    }

    /** One text row a day: date, balance, bought and net bought, in units of 100 million. */
    static List<String> toRows(JsonArray list) {
        List<String> rows = new ArrayList<>();
        if (list == null) {
            return rows;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (JsonElement element : list) {
            JsonObject day = element.getAsJsonObject();
            // td_date is read as milliseconds since the epoch and printed as yyyy-MM-dd in the
            // device's default time zone.
            rows.add(format.format(new Date(day.get("td_date").getAsLong()))
                    + " | " + yi(day, "margin_trading_amt_balance")
                    + " | " + yi(day, "margin_trading_buy_amt")
                    + " | " + yi(day, "margin_trading_net_buy_amt"));
        }
        return rows;
    }

    /** An amount in 亿 (100 million), "--" when the day lacks it. */
    private static String yi(JsonObject day, String key) {
        JsonElement value = day.get(key);
        if (value == null || value.isJsonNull()) {
            return "--";
        }
        // Divides by 1e8 and keeps two decimals, so 1234567890 shows as "12.35亿".
        return String.format(Locale.US, "%.2f亿", value.getAsDouble() / 1e8);
    }

    private void showRows(List<String> rows) {
        // Clears first, so each call replaces the rows instead of adding to them.
        adapter.clear();
        adapter.addAll(rows);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
