/*
 * Lets the reader search stocks by typed text and add tapped results to a portfolio group, one
 * server call per tap. Each edit of the search field runs search, whose answers refresh the
 * adapter only if no later search began. Each successful add is recorded in added, which both
 * stops repeat taps on the same symbol and becomes the result handed back through StockHolder when
 * the screen finishes.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockSearchAdapter2;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.ResultBean;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * Adds stocks to a portfolio group: the typed text searches the stocks, and a tapped row is added
 * to the group ("extra_portfolio", of category "extra_category"). On closing, the stocks added
 * go back to the caller through StockHolder, with RESULT_OK when there are any.
 */
public class AddPortfolioItemActivity extends AppBaseActivity {

    private StockSearchAdapter2 adapter;
    private View emptyView;
    private Portfolio portfolio;
    private int category;
    /**
     * Stocks the server accepted during this screen, in order of success.
     */
    private final ArrayList<PortfolioStock> added = new ArrayList<>();
    /**
     * Counts searches begun; an answer is used only if its number is still the latest.
     */
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_stock_search);
        // May be null, in which case adds are sent with a null group id.
        portfolio = getIntent().getParcelableExtra("extra_portfolio");
        // Defaults to 1 when the caller passes no category.
        category = getIntent().getIntExtra("extra_category", 1);

        SNBSearchView searchView = (SNBSearchView) findViewById(R.id.stock_search_view);
        ListView listView = (ListView) findViewById(R.id.stock_search_list);
        emptyView = findViewById(R.id.stock_search_empty);
        adapter = new StockSearchAdapter2(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addStock(adapter.getItem(position));
            }
        });
        searchView.setHintText(getString(R.string.search_stock_input_hint));
        searchView.setShowClose(true);
        searchView.setWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit with surrounding spaces trimmed, so " ab " searches "ab".
                search(s.toString().trim());
            }
        });
        searchView.attachActivity(this);
    }

    private void search(String keyword) {
        // Counted before the empty check, so clearing the field also outdates any search still
        // under way: type "a" (1), then "ab" (2), and a late answer to 1 is dropped.
        final int seq = ++searchSeq;
        if (TextUtils.isEmpty(keyword)) {
            adapter.clear();
            // An empty field hides the empty view, since no search was made.
            emptyView.setVisibility(View.GONE);
            return;
        }
        ApiManager.getHttpClient().searchStock(keyword, 1, 20, AccountManager.getInstance().getAccountId(),
                new ClientCallback<ArrayList<Stock>>(this) {
                    @Override
                    public void onResponse(ArrayList<Stock> stocks) {
                        if (seq != searchSeq) {
                            return;
                        }
                        adapter.setItems(stocks);
                        // The empty view shows only when the answer leaves no rows.
                        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        if (seq != searchSeq) {
                            return;
                        }
                        // A failed search empties the list and shows the empty view as if nothing
                        // matched.
                        adapter.clear();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /** Adds the stock to the group once; a stock already added is left as it is. */
    void addStock(final Stock stock) {
        // Symbols are compared exactly; the list holds only stocks whose add succeeded, so a
        // failed add can be tapped again.
        for (PortfolioStock ps : added) {
            if (ps.getSymbol().equals(stock.getSymbol())) {
                return;
            }
        }
        Object groupId = portfolio == null ? null : portfolio.getId();
        ApiManager.getHttpClient().addStocksToPortfolio(new String[]{stock.getSymbol()}, groupId, category,
                new ClientCallback<ResultBean>(this) {
                    @Override
                    public void onResponse(ResultBean result) {
                        PortfolioStock ps = new PortfolioStock();
                        ps.setSymbol(stock.getSymbol());
                        ps.setStockName(stock.getName());
                        ps.setType(stock.getType());
                        // Recorded only after the server answers, with the symbol, name and type
                        // the search row gave.
                        added.add(ps);
                        ToastUtils.show(getString(R.string.portfolio_stock_added, stock.getName()));
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ToastUtils.showError(e);
                    }
                });
    }

    @Override
    public void finish() {
        // With nothing added the result is left unset, which an activity reports as
        // RESULT_CANCELED.
        if (!added.isEmpty()) {
            // A copy is handed over, so the holder's list doesn't change with this one.
            StockHolder.getInstance().setPortfolioStocks(new ArrayList<>(added));
            setResult(Activity.RESULT_OK, new Intent());
        }
        super.finish();
    }
}
