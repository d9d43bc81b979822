/*
 * Loads one page of warrants from the HTTP client and shows each as a single text line in a plain
 * list. onCreate reads the market, the optional symbol and the option flag from the intent, sets
 * the title and starts the request. The reply's "list" array goes through toRows and then
 * showRows; a failed request shows an empty list. Only the first PAGE_SIZE warrants are asked for.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The warrant table of a market ("EXTRA_EXCHANGE_AREA", US when absent): the warrants on one
 * stock when a "symbol" is given, else the market's; "extra_is_option" keeps the option kind.
 */
public class WarrantTableActivity extends AppBaseActivity {

    public static final String EXTRA_EXCHANGE_AREA = "EXTRA_EXCHANGE_AREA";
    static final int PAGE_SIZE = 50;

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_table);
        String area = getIntent().getStringExtra(EXTRA_EXCHANGE_AREA);
        if (area == null) {
            // Without a market in the intent the US table is shown.
            area = "US";
        }
        String symbol = getIntent().getStringExtra("symbol");
        boolean isOption = getIntent().getBooleanExtra("extra_is_option", false);
        // The title ends in the symbol when one is given, else in the market, such as "US".
        setTitle(getString(R.string.screens_warrant_title) + " " + (symbol == null ? area : symbol));
        ((TextView) findViewById(R.id.screens_header)).setText(R.string.screens_warrant_header);
        emptyView = (TextView) findViewById(R.id.screens_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.screens_list)).setAdapter(adapter);

        ApiManager.getHttpClient().getWarrantList(area, symbol, isOption, 1, PAGE_SIZE, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                // A reply without "list" gives a null array, which toRows turns into no rows, so
                // the empty view shows.
                showRows(toRows(response.getAsJsonArray("list")));
            }

            @Override
            public void onError(SNBFClientException error) {
                showRows(new ArrayList<String>());
            }
        });
    }

    /** One text row a warrant: name, code, price, change in percent with its sign, strike, expiry. */
    static List<String> toRows(JsonArray list) {
        // A null array yields an empty list instead of failing.
        List<String> rows = new ArrayList<>();
        if (list == null) {
            return rows;
        }
        for (JsonElement element : list) {
            JsonObject warrant = element.getAsJsonObject();
            // Each warrant needs name, symbol, current and percent; strike and expiry are optional
            // and print "--". Example: current 0.1234 and percent 1.5 give "0.123 | +1.50%",
            // percent -2 gives "-2.00%" and 0 gives "0.00%", since only a positive value gets a
            // plus. Locale.US keeps a dot as the decimal mark whatever the device language.
            double percent = warrant.get("percent").getAsDouble();
            rows.add(warrant.get("name").getAsString() + " | " + warrant.get("symbol").getAsString()
                    + " | " + String.format(Locale.US, "%.3f", warrant.get("current").getAsDouble())
                    + " | " + (percent > 0 ? "+" : "") + String.format(Locale.US, "%.2f%%", percent)
                    + " | " + (warrant.has("strike_price") ? String.format(Locale.US, "%.2f", warrant.get("strike_price").getAsDouble()) : "--")
                    + " | " + (warrant.has("expiration_date") ? warrant.get("expiration_date").getAsString() : "--"));
        }
        return rows;
    }

    private void showRows(List<String> rows) {
        // Cleared first so a reply replaces the rows instead of adding to them.
        adapter.clear();
        adapter.addAll(rows);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
