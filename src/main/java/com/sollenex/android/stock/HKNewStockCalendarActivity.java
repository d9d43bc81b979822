/*
 * Requests the calendar for the market named in the intent. Success and failure both pass through
 * showStocks, which installs a new table adapter and toggles the empty view. A failed request
 * therefore looks like an empty calendar, with no message shown.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.NewStockTableAdapter;
import com.sollenex.android.stock.model.NewStock;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.temp.classes.AppBaseActivity;

import java.util.ArrayList;

/**
 * The new-stock calendar of a market ("extra_type", "hk" from the market tab): the stocks being
 * offered, with their offer price, entry fee and the last day to subscribe.
 */
public class HKNewStockCalendarActivity extends AppBaseActivity {

    private ScrollableTable table;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_new_stock_calendar);
        setTitle(R.string.hk_new_stock_calendar_title);
        table = (ScrollableTable) findViewById(R.id.new_stock_table);
        emptyView = findViewById(R.id.new_stock_empty);
        String market = getIntent().getStringExtra("extra_type");
        // A missing or empty "extra_type" falls back to "hk".
        ApiManager.getHttpClient().getNewStockCalendar(TextUtils.isEmpty(market) ? "hk" : market,
                new ClientCallback<ArrayList<NewStock>>(this) {
                    @Override
                    public void onResponse(ArrayList<NewStock> stocks) {
                        // A null list becomes an empty one, so showStocks can call isEmpty without
                        // checking for null.
                        showStocks(stocks == null ? new ArrayList<NewStock>() : stocks);
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        // An error is shown the same way as no stocks: an empty table with the
                        // empty view visible.
                        showStocks(new ArrayList<NewStock>());
                    }
                });
    }

    private void showStocks(ArrayList<NewStock> stocks) {
        // Each call builds a new NewStockTableAdapter instead of updating the previous one.
        table.setTableAdapter(new NewStockTableAdapter(stocks));
        // The empty view is visible only when the list has no rows.
        emptyView.setVisibility(stocks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
