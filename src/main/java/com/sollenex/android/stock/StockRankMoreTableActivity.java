/*
 * Two launch paths fill different extras. start sets an industry code and class, and newIntent
 * sets a rank type. load checks for the industry code first and otherwise asks for the hot ranking
 * chosen by the type. onCreate only installs the table fragment. The row, empty and refresh
 * listeners and the first load wait for onTableCreated, because they need the fragment's table.
 * Pull-to-refresh then reruns the same load, with one callback serving both endpoints.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.StockRankTableFragment;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The full ranking of a hot-stock list ("extra_type": 1 the last hour, 2 the last day) in the
 * rank table, pulled to refresh; a header tap loads and sorts the rows again, a row opens the stock.
 */
public class StockRankMoreTableActivity extends AppBaseActivity {

    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_IND_CODE = "extra_ind_code";
    private static final String EXTRA_IND_CLASS = "extra_ind_class";

    /**
     * Created in onCreate. Its table is touched only in onTableCreated.
     */
    private StockRankTableFragment tableFragment;
    /**
     * Toggled from the fragment's empty listener and never set directly.
     */
    private View emptyView;

    /** An industry's stocks ranked, the industry named by its code and class. */
    public static void start(Context context, String indCode, String title, String indClass) {
        // Sets no type, so load takes the industry branch.
        Intent intent = new Intent(context, StockRankMoreTableActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IND_CODE, indCode);
        intent.putExtra(EXTRA_IND_CLASS, indClass);
        context.startActivity(intent);
    }

    /**
     * Sets no industry code, so load uses the rank endpoint. The caller starts the returned
     * Intent.
     */
    public static Intent newIntent(Context context, int type, String title) {
        Intent intent = new Intent(context, StockRankMoreTableActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_rank_more_table);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        emptyView = findViewById(R.id.empty_view_for_list);
        // Four columns, with the keys paired by position to their titles. The {0} array, 2 and
        // "desc" are passed on as given.
        tableFragment = StockRankTableFragment.newInstance(
                new ArrayList<>(Arrays.asList("name", "current", "percent", "amount")),
                new ArrayList<>(Arrays.asList(getString(R.string.one_top_list_title_name), getString(R.string.latest_price),
                        getString(R.string.stock_change_percentage), getString(R.string.qcfrag_amount))),
                new int[]{0}, 2, "desc");
        getSupportFragmentManager().beginTransaction().replace(R.id.rank_table_container, tableFragment).commit();
    }

    /** The table's view exists: its listeners are set and the list loads. */
    public void onTableCreated() {
        tableFragment.setRowClickListener((position, extra) -> {
            // Every loaded quote becomes a Stock with its name and symbol, so the opened screen
            // gets the whole list along with the tapped position.
            ArrayList<Stock> stocks = new ArrayList<>();
            for (StockQuote quote : tableFragment.getQuotes()) {
                stocks.add(new Stock(quote.getName(), quote.getSymbol()));
            }
            startActivity(IntentHelper.buildStockListIntentWithFlag(this, stocks, position, true));
        });
        tableFragment.setHeaderClickListener((position, extra) -> {
        });
        // The fragment reports whether it is empty, and the view's visibility follows.
        tableFragment.setEmptyListener(isEmpty -> emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE));
        // Pull-to-refresh reuses load, so a refresh and the first load share one path.
        tableFragment.getTable().getSmartRefreshLayout().setOnRefreshListener(layout -> load());
        // The first load runs only after the listeners are set, so its result already reaches the
        // empty listener.
        load();
    }

    private void load() {
        // Any type other than 2, including a missing extra, which defaults to 1, picks "hot_1h".
        String key = getIntent().getIntExtra(EXTRA_TYPE, 1) == 2 ? "hot_24h" : "hot_1h";
        // One callback serves both the industry and the rank request.
        HttpCallback<ArrayList<OldPortFolio>> callback = new HttpCallback<ArrayList<OldPortFolio>>() {
                    @Override
                    public void onResponse(ArrayList<OldPortFolio> result) {
                        // Symbols are collected in the order received and passed together with the
                        // full result.
                        ArrayList<String> symbols = new ArrayList<>();
                        for (OldPortFolio portfolio : result) {
                            symbols.add(portfolio.getSymbol());
                        }
                        // An empty result only tells the table to redraw, instead of updating with
                        // no symbols.
                        if (symbols.isEmpty()) {
                            tableFragment.notifyDataChanged();
                        } else {
                            tableFragment.updatePortfolios(symbols, true, result, true);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // On error the table is only told to redraw; no message is shown.
                        tableFragment.notifyDataChanged();
                    }
                };
        // Read from the intent again on every load, so a refresh keeps the same source.
        String indCode = getIntent().getStringExtra(EXTRA_IND_CODE);
        if (indCode != null) {
            ApiManager.getHttpClient().fetchIndustryStocks(indCode, getIntent().getStringExtra(EXTRA_IND_CLASS), callback);
        } else {
            // Asks for the "CN" hot ranking ordered by "value" descending, page 1 with 50 rows.
            ApiManager.getHttpClient().fetchStockRank(key, "CN", null, "value", "desc", 1, 50, callback);
        }
    }
}
