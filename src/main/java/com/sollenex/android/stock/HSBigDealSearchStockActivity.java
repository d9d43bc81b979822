/*
 * Each edit runs search with the trimmed text. The results fill both the stocks list and the
 * string adapter at matching positions, so a tapped row's position leads back to its Stock, which
 * goes to onStockSelected. Replies for text that is no longer in the box are dropped, so only the
 * latest query's results stay on screen.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * Finds a stock by the text typed (name, code or symbol) and shows the chosen stock's block
 * trades; a subclass picks what a chosen stock opens.
 */
public class HSBigDealSearchStockActivity extends AppBaseActivity {

    /**
     * Read again in every reply to decide whether that reply is still current.
     */
    protected EditText searchEditText;
    /**
     * Runs parallel to the adapter's strings: index i in both is the same stock, and the click
     * handler relies on that.
     */
    private final ArrayList<Stock> stocks = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_big_deal_search);
        searchEditText = (EditText) findViewById(R.id.search_edit);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.qc_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes stocks directly, which holds only while showStocks keeps
                // both lists in step.
                onStockSelected(stocks.get(position));
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so typing "abc" can send three requests, for "a", "ab"
                // and "abc". Text made only of spaces counts as empty.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String keyword) {
        // An empty keyword clears the results locally without a request.
        if (keyword.isEmpty()) {
            showStocks(new ArrayList<Stock>());
            return;
        }
        // Asks for page 1 with up to 20 matches and sends the current account id with the keyword.
        ApiManager.getHttpClient().searchStock(keyword, 1, 20, AccountManager.getInstance().getAccountId(),
                new ClientCallback<ArrayList<Stock>>(this) {
                    @Override
                    public void onResponse(ArrayList<Stock> result) {
                        // If the box changed after this request, for example the "ab" reply
                        // arrives once "abc" is typed, the reply is discarded so an older answer
                        // can't overwrite a newer one.
                        if (!keyword.equals(searchEditText.getText().toString().trim())) {
                            return;
                        }
                        showStocks(result == null ? new ArrayList<Stock>() : result);
                    }
                });
    }

    /**
     * Clears and refills both lists from the same result, so they always have equal length and
     * order.
     */
    private void showStocks(ArrayList<Stock> result) {
        stocks.clear();
        stocks.addAll(result);
        adapter.clear();
        for (Stock stock : result) {
            adapter.add(stock.getName() + "  " + stock.getSymbol());
        }
    }

    /**
     * By default a chosen stock opens the block-trade list for its symbol. A subclass overrides
     * this to open something else.
     */
    protected void onStockSelected(Stock stock) {
        HSBigDealListActivity.start(this, stock.getSymbol());
    }
}
