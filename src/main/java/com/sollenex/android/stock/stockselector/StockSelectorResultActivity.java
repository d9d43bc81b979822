/*
 * Shows the conditions a strategy was built from and the stocks they pick. The conditions arrive
 * as a serialized option list, and the query itself as an extra_request string of key=value pairs.
 * onCreate writes the option titles one per line, wires save to cache the options under the
 * category, then calls load. load turns the query into a ScreenerRequest for the category and
 * fills the list with one formatted line per returned stock, plus the count the server reports.
 * category and options are kept in fields so the save button can use them later.
 */
package com.sollenex.android.stock.stockselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.ScreenerBean;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData.StrateGyData.ListBean.OptionsBean;
import com.sollenex.android.stock.stockselector.bean.ScreenerRequest;
import com.sollenex.android.stock.stockselector.util.StrategyDataUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The stocks that a strategy's conditions (extra_request: "key=value&...") pick in its category,
 * under the conditions; "save" keeps the conditions as the category's strategy.
 */
public class StockSelectorResultActivity extends AppBaseActivity {

    /**
     * Always non-null after onCreate, so both the text building and the save button can use it
     * without a null check.
     */
    private ArrayList<OptionsBean> options;
    private String category;

    public static void start(Context context, String category, String strategyId, String strategyName,
                             LinkedList<OptionsBean> options, String request) {
        Intent intent = new Intent(context, StockSelectorResultActivity.class);
        intent.putExtra("extra_category", category);
        intent.putExtra("extra_strategy_id", strategyId);
        intent.putExtra("extra_strategy_name", strategyName);
        // The options are copied into an ArrayList because onCreate casts the extra back to
        // ArrayList.
        intent.putExtra("extra_options", new ArrayList<>(options));
        intent.putExtra("extra_request", request);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_selector_result);
        setTitle(R.string.strategy_result_title);
        category = getIntent().getStringExtra("extra_category");
        options = (ArrayList<OptionsBean>) getIntent().getSerializableExtra("extra_options");
        if (options == null) {
            // Opened by its request alone: no conditions to show or save.
            options = new ArrayList<>();
        }
        // Each option gets a line with its title, plus its sub-description after a space when
        // there is one. Titles "PE" with "< 20" and "Industry" with none give "PE < 20\nIndustry".
        StringBuilder conditions = new StringBuilder();
        for (OptionsBean option : options) {
            conditions.append(conditions.length() > 0 ? "\n" : "").append(option.getTitle());
            if (option.getSubOptionDesc() != null && !option.getSubOptionDesc().isEmpty()) {
                conditions.append(" ").append(option.getSubOptionDesc());
            }
        }
        ((TextView) findViewById(R.id.tv_selector_conditions)).setText(conditions);
        ListView list = findViewById(R.id.lv_selector_result);
        list.setEmptyView(findViewById(R.id.tv_selector_result_empty));
        findViewById(R.id.tv_selector_save).setOnClickListener(v -> {
            // Saving stores the options exactly as shown, so a screen opened by its request alone
            // saves an empty list.
            StrategyDataUtils.saveCache(category, options);
            ToastUtils.show(R.string.strategy_saved);
        });
        load(list);
    }

    private void load(final ListView list) {
        ScreenerRequest request = new ScreenerRequest();
        request.setCategory(category);
        String query = getIntent().getStringExtra("extra_request");
        // A null query becomes "", whose single empty piece has no '=' and is skipped. Pieces with
        // no key, such as "=5", are skipped too.
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // The value is everything after the first '=', so "a=b=c" maps a to "b=c" and
                // "roe=" maps roe to "". Values are not URL-decoded.
                request.getParams().put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        ApiManager.getHttpClient().fetchScreener(request, true, new ClientCallback<ScreenerBean>(this) {
            @Override
            public void onResponse(ScreenerBean response) {
                List<String> rows = new ArrayList<>();
                // Each row joins the stock's name and symbol with its current price and signed
                // percent, for example "  12.3  +1.50%".
                for (Stock stock : response.getList()) {
                    rows.add(getString(R.string.selector_stock_name, stock.getName(), stock.getSymbol())
                            + String.format(Locale.US, "  %s  %+.2f%%", stock.getCurrent(), stock.getPercent()));
                }
                ((TextView) findViewById(R.id.tv_selector_result_count)).setText(getString(R.string.strategy_result_count, response.getCount()));
                // A new adapter is set on every answer, replacing earlier rows instead of adding
                // to them.
                list.setAdapter(new ArrayAdapter<>(StockSelectorResultActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }
}
