/*
 * Searches stocks as the user types and lists the matches. The search view's watcher passes each
 * trimmed text to search, which cancels the request held in searchRequest before starting another,
 * so at most one is tracked at a time. A reply replaces the adapter's items and shows the empty
 * view when nothing matched; an error clears the list and shows the empty view too. Tapping a row
 * routes to the stock's page by its symbol.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockSearchAdapter2;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * 股票搜索: each change of the typed text searches the stocks through the client; a row opens the
 * stock's detail screen and its button follows or unfollows the stock.
 */
public class StockSearchActivity extends AppBaseActivity {

    private SNBSearchView searchView;
    private ListView listView;
    private View emptyView;
    private StockSearchAdapter2 adapter;
    /**
     * The latest search in flight, or null when none is pending; kept so the next keyword can
     * cancel it.
     */
    private HttpRequest<ArrayList<Stock>> searchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar may be absent, hence the null check before hiding it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_stock_search);

        searchView = (SNBSearchView) findViewById(R.id.stock_search_view);
        listView = (ListView) findViewById(R.id.stock_search_list);
        emptyView = findViewById(R.id.stock_search_empty);

        adapter = new StockSearchAdapter2(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stock stock = adapter.getItem(position);
                // The route is "/S/" followed by the tapped stock's symbol.
                UrlRouter.open("/S/" + stock.getSymbol(), StockSearchActivity.this);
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
                // Trimmed so that typing only spaces counts as an empty keyword and clears the
                // list.
                search(s.toString().trim());
            }
        });
        searchView.requestInputFocus();
        searchView.attachActivity(this);
    }

    /**
     * An empty keyword clears the list; otherwise the previous request is cancelled and the first
     * page of matches replaces the list.
     */
    private void search(final String keyword) {
        // Runs before the empty check, so clearing the text also cancels a search still pending.
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
        if (TextUtils.isEmpty(keyword)) {
            adapter.clear();
            // The empty view stays hidden for a blank keyword, since no search was made.
            emptyView.setVisibility(View.GONE);
            searchView.hideLoading();
            return;
        }
        searchView.showLoading();
        ApiManager.peekInstance();
        // Asks for page 1 with 20 results, passing the signed-in account's id along with the
        // keyword.
        searchRequest = ApiManager.getHttpClient().searchStock(keyword, 1, 20, AccountManager.getInstance().getAccountId(),
                new ClientCallback<ArrayList<Stock>>(this) {
                    @Override
                    public void onResponse(ArrayList<Stock> stocks) {
                        searchView.hideLoading();
                        adapter.setItems(stocks);
                        // The empty view shows only when the reply holds no stocks.
                        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        // An error empties the list so no matches from an earlier keyword remain
                        // beside the empty view.
                        searchView.hideLoading();
                        adapter.clear();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }
}
