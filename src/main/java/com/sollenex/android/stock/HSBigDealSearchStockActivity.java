package com.sollenex.android.stock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * Picks an A-share stock: each change of the typed text searches the stocks through the client;
 * a picked stock goes to {@link #onStockSelected(Stock)} (by default its page).
 */
public class HSBigDealSearchStockActivity extends AppBaseActivity {

    protected EditText searchEditText;
    private ArrayAdapter<Stock> adapter;
    private View emptyView;
    private HttpRequest<ArrayList<Stock>> searchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_big_deal_search_stock);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        emptyView = findViewById(R.id.search_empty);
        ListView listView = (ListView) findViewById(R.id.search_list);
        adapter = new ArrayAdapter<Stock>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Stock stock = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(stock.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(stock.getSymbol());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onStockSelected(adapter.getItem(position));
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
                search(s.toString().trim());
            }
        });
    }

    protected void onStockSelected(Stock stock) {
        UrlRouter.open("/S/" + stock.getSymbol(), this);
    }

    private void search(String keyword) {
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
        if (TextUtils.isEmpty(keyword)) {
            adapter.clear();
            emptyView.setVisibility(View.GONE);
            return;
        }
        searchRequest = ApiManager.getHttpClient().searchStock(keyword, 1, 20, AccountManager.getInstance().getAccountId(),
                new ClientCallback<ArrayList<Stock>>(this) {
                    @Override
                    public void onResponse(ArrayList<Stock> stocks) {
                        adapter.clear();
                        adapter.addAll(stocks);
                        emptyView.setVisibility(stocks.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        adapter.clear();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }
}
