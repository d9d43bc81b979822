/*
 * Shows one row per quote-center index symbol, first as the symbol followed by "--", then requests
 * each symbol's five-year PE TTM valuation and rewrites that row in place once an answer carries a
 * value and a percentile. Rows are addressed by their position in the symbol list, so the answers
 * may arrive in any order.
 */
package com.sollenex.android.index;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.FinanceVoluationBean;
import com.sollenex.android.stock.view.QuoteCenterMarketIndexView;
import com.sollenex.temp.classes.AppBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Index valuation: for each index of the quote center, its latest PE (TTM) and where that lies
 * among the last five years' values; "--" where the index has no valuation.
 */
public class IndexEvaluateActivity extends AppBaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qc_list);
        setTitle("指数估值");
        List<String> symbols = QuoteCenterMarketIndexView.Companion.getIndexSymbols();
        // Backed by a fresh ArrayList because add, remove and insert change the list the adapter
        // was given.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        for (String symbol : symbols) {
            adapter.add(symbol + "  --");
        }
        ((ListView) findViewById(R.id.qc_list)).setAdapter(adapter);
        // Requests start only after every placeholder row exists, so each callback's row index is
        // valid.
        for (int i = 0; i < symbols.size(); i++) {
            loadValuation(i, symbols.get(i));
        }
    }

    private void loadValuation(final int row, final String symbol) {
        Map<String, String> query = new HashMap<>();
        query.put("symbol", symbol);
        query.put("type", "pe_ttm");
        query.put("range", "5y");
        ApiManager.getHttpClient().fetchFinanceValuation(query, new ClientCallback<FinanceVoluationBean>(this) {
            @Override
            public void onResponse(FinanceVoluationBean bean) {
                // An empty or missing answer leaves the row at "--".
                if (bean == null || bean.getItems() == null || bean.getItems().isEmpty()) {
                    return;
                }
                // The first item is taken as the latest valuation.
                FinanceVoluationBean.VoluationItem latest = bean.getItems().get(0);
                if (latest.getValue() == null || latest.getPercentile() == null) {
                    return;
                }
                // For example a value of 12.345 and a percentile of 37.26 give "PE 12.35  五年分位
                // 37.3%" after the symbol; %% prints a literal percent sign.
                String text = String.format(Locale.CHINA, "%s  PE %.2f  五年分位 %.1f%%", symbol,
                        latest.getValue(), latest.getPercentile());
                // Removing and then inserting at the same index replaces the row without moving
                // any other row.
                adapter.remove(adapter.getItem(row));
                adapter.insert(text, row);
            }

            // A failed request leaves the row at "--" and shows nothing.
            @Override
            public void onError(SNBFClientException error) {
            }
        });
    }
}
