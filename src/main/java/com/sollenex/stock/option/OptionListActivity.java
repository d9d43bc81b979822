package com.sollenex.stock.option;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockApi;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The option chain of a US stock ("extra_stock"): its nearest expiration date from the server,
 * then the calls and the puts of that date, a row a contract, by strike price.
 */
public class OptionListActivity extends AppBaseActivity {

    private ArrayAdapter<String> adapter;
    private TextView headerView;
    private TextView emptyView;
    private StockQuote stock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_table);
        stock = getIntent().getParcelableExtra("extra_stock");
        headerView = (TextView) findViewById(R.id.screens_header);
        headerView.setText(R.string.screens_option_header);
        emptyView = (TextView) findViewById(R.id.screens_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.screens_list)).setAdapter(adapter);
        if (stock == null || stock.symbol == null) {
            setTitle(R.string.screens_option_title);
            showEmpty();
            return;
        }
        setTitle(getString(R.string.screens_option_title) + " " + stock.symbol);
        StockApi.getOptionExpirationDates(stock.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                JsonArray dates = response.has("data") && response.get("data").isJsonArray() ? response.getAsJsonArray("data") : null;
                if (dates == null || dates.size() == 0) {
                    showEmpty();
                    return;
                }
                String date = dates.get(0).getAsJsonObject().get("expiration_date").getAsString();
                headerView.setText(getString(R.string.screens_option_header) + " (" + date + ")");
                loadChain(date, "C");
            }

            @Override
            public void onError(SNBFClientException error) {
                showEmpty();
            }
        });
    }

    /** Loads the calls, then the puts of the same date. */
    private void loadChain(final String date, final String putCallInd) {
        StockApi.getOptionChain(stock.symbol, date, putCallInd, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                JsonObject data = response.has("data") && response.get("data").isJsonObject() ? response.getAsJsonObject("data") : null;
                adapter.addAll(toRows(data, putCallInd));
                next();
            }

            @Override
            public void onError(SNBFClientException error) {
                next();
            }

            private void next() {
                if ("C".equals(putCallInd)) {
                    loadChain(date, "P");
                } else if (adapter.getCount() == 0) {
                    showEmpty();
                }
            }
        });
    }

    /** The chain's "items", contract lists keyed by strike price, as rows: kind, code, strike, price, change. */
    static List<String> toRows(JsonObject data, String putCallInd) {
        List<String> rows = new ArrayList<>();
        if (data == null || !data.has("items") || !data.get("items").isJsonObject()) {
            return rows;
        }
        String kind = "P".equals(putCallInd) ? "Put" : "Call";
        for (Map.Entry<String, JsonElement> strike : data.getAsJsonObject("items").entrySet()) {
            for (JsonElement element : strike.getValue().getAsJsonArray()) {
                JsonObject contract = element.getAsJsonObject();
                double percent = contract.get("percent").getAsDouble();
                rows.add(kind + " | " + contract.get("symbol").getAsString() + " | " + strike.getKey()
                        + " | " + String.format(Locale.US, "%.2f", contract.get("current").getAsDouble())
                        + " | " + (percent > 0 ? "+" : "") + String.format(Locale.US, "%.2f%%", percent));
            }
        }
        return rows;
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }
}
