/*
 * Shows a stock's big events as inflated rows added straight into a plain view group, or an empty
 * view when the caller says there are none or the request fails. onCreate either returns early on
 * "extra_is_empty" or asks the server once, and showEvents builds the rows from the answer.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.holder.BigEventItemView;
import com.sollenex.android.stock.model.BigEvent;
import com.sollenex.temp.AppBaseActivity;

import java.util.List;

/**
 * A stock's big events ("extra_symbol"), newest first; "extra_is_empty" says that the stock has
 * none, so none are asked for.
 */
public class BigEventActivity extends AppBaseActivity {

    private ViewGroup listView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_event);
        setTitle(R.string.big_event_title);
        listView = (ViewGroup) findViewById(R.id.big_event_list);
        emptyView = findViewById(R.id.big_event_empty);
        // Returning here skips the request, so the list stays empty and only the empty view shows.
        if (getIntent().getBooleanExtra("extra_is_empty", false)) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        ApiManager.getHttpClient().fetchBigEvents(getIntent().getStringExtra("extra_symbol"), -1, "all", null, null,
                1, 20, new ClientCallback<List<BigEvent>>(this) {
                    @Override
                    public void onResponse(List<BigEvent> events) {
                        showEvents(events);
                    }

                    @Override
                    public void onError(SNBFClientException exception) {
                        // A failure shows the empty view without touching any rows.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showEvents(List<BigEvent> events) {
        // Cleared first so a second answer replaces the rows rather than adding to them.
        listView.removeAllViews();
        for (int i = 0; i < events.size(); i++) {
            // attachToRoot false lets the list's layout params apply while the view is added
            // below.
            View item = LayoutInflater.from(this).inflate(R.layout.item_stock_big_event, listView, false);
            new BigEventItemView(item).bindWithYear(i, events.get(i), true);
            listView.addView(item);
        }
        // Every event gets a row, so the empty view shows only for an empty answer.
        emptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
