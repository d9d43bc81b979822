/*
 * Runs the stock screener in one list whose single adapter shows either the market's strategies or
 * the stocks of one strategy. openStrategy records which mode is on screen: null means strategies,
 * otherwise the strategy whose stocks are showing. The strategies are loaded once and kept in
 * strategies, so back can show them again without a new request. Each response checks openStrategy
 * before it changes the list, so an answer that comes in after the user has switched views is not
 * drawn.
 */
package com.sollenex.android.stock.stockselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The stock screener: the screening strategies offered for a market ("extra_market": "cn", "hk",
 * "us", empty for all); a tapped strategy lists the stocks it picks, and back returns to the
 * strategies.
 */
public class StockSelectorListActivity extends AppBaseActivity {

    /**
     * Only the first page of PAGE_SIZE stocks is requested; nothing here asks for later pages.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Holds either Strategy or Stock objects, and getView tells them apart by type.
     */
    private ArrayAdapter<Object> adapter;
    private TextView emptyView;
    private Strategy openStrategy;
    /**
     * Starts empty, so pressing back before the strategies arrive shows an empty list.
     */
    private ArrayList<Strategy> strategies = new ArrayList<>();

    /**
     * Passing an empty market asks for the strategies of every market.
     */
    public static void start(Context context) {
        start(context, "");
    }

    public static void start(Context context, String market) {
        Intent intent = new Intent(context, StockSelectorListActivity.class);
        intent.putExtra("extra_market", market);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_selector_list);
        setTitle(R.string.search_by_condition);
        emptyView = (TextView) findViewById(R.id.tv_selector_empty);
        ListView listView = (ListView) findViewById(R.id.lv_selector);
        adapter = new ArrayAdapter<Object>(this, R.layout.item_search_picker) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled through convertView, so both text views are set on every call
                // to clear old content.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_search_picker, parent, false);
                Object item = getItem(position);
                TextView title = (TextView) row.findViewById(R.id.tv_picker_title);
                TextView desc = (TextView) row.findViewById(R.id.tv_picker_desc);
                if (item instanceof Strategy) {
                    title.setText(((Strategy) item).name);
                    desc.setText(((Strategy) item).description);
                } else {
                    Stock stock = (Stock) item;
                    title.setText(getString(R.string.selector_stock_name, stock.getName(), stock.getSymbol()));
                    // For example, a current value of 12.3 and a percent of -0.456 give "12.3
                    // -0.46%". %+ always prints the sign.
                    desc.setText(String.format(Locale.US, "%s  %+.2f%%", stock.getCurrent(), stock.getPercent()));
                }
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Only strategy rows react to taps; tapping a stock does nothing.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = adapter.getItem(position);
            if (item instanceof Strategy) {
                openStrategy((Strategy) item);
            }
        });
        loadStrategies(getIntent().getStringExtra("extra_market"));
    }

    private void loadStrategies(String market) {
        ApiManager.getHttpClient().getStockSelectors(market, new ClientCallback<ArrayList<Strategy>>(this) {
            @Override
            public void onResponse(ArrayList<Strategy> response) {
                // The list is stored even when a strategy is open, and it is drawn only when the
                // strategies are on screen.
                strategies = response == null ? new ArrayList<>() : response;
                if (openStrategy == null) {
                    show(strategies);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    private void openStrategy(final Strategy strategy) {
        // openStrategy is set before the request, so the callback can tell whether this strategy
        // is still the open one.
        openStrategy = strategy;
        setTitle(strategy.name);
        // Clearing the list right away shows the empty view while the stocks load.
        show(new ArrayList<>());
        ApiManager.getHttpClient().fetchSelectorStocks(strategy.id, 1, PAGE_SIZE, new ClientCallback<ArrayList<Stock>>(this) {
            @Override
            public void onResponse(ArrayList<Stock> stocks) {
                // The reference check drops an answer for a strategy the user has left, either by
                // going back or by opening another.
                if (openStrategy == strategy) {
                    show(stocks);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    /**
     * Replaces the whole list. A null list counts as empty, and the empty view's visibility
     * follows the adapter's contents.
     */
    private void show(ArrayList<?> items) {
        adapter.clear();
        if (items != null) {
            adapter.addAll(items);
        }
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first back press returns from the stocks to the kept strategies, and the next one
        // leaves the screen.
        if (openStrategy != null) {
            openStrategy = null;
            setTitle(R.string.search_by_condition);
            show(strategies);
            return;
        }
        super.onBackPressed();
    }

    /**
     * A screening strategy as the server lists it.
     */
    public static class Strategy {
        /**
         * These fields are package-private and are filled only by parsing the server's answer.
         */
        long id;
        String market;
        String name;
        String description;
    }
}
