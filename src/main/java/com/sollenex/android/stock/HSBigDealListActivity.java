/*
 * Requests one page of block trades, for the given symbol or, when none is given, with an empty
 * symbol. Each deal becomes a two-line string in a plain ArrayAdapter, which showDeals refills
 * after both success and error. The search action opens the search screen, and a stock picked
 * there comes back through start with its symbol.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.temp.classes.AppBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The market's block trades, newest first; "extra_symbol" keeps one stock's. "搜索个股" finds a
 * stock in {@link HSBigDealSearchStockActivity} and shows its block trades.
 */
public class HSBigDealListActivity extends AppBaseActivity {

    /**
     * The key shared by start and onCreate; a null or empty value means no symbol filter.
     */
    public static final String EXTRA_SYMBOL = "extra_symbol";

    private ArrayAdapter<String> adapter;
    private View emptyView;

    public static void start(Context context, String symbol) {
        Intent intent = new Intent(context, HSBigDealListActivity.class);
        intent.putExtra(EXTRA_SYMBOL, symbol);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qc_list);
        String symbol = getIntent().getStringExtra(EXTRA_SYMBOL);
        // The symbol is appended after a space only when one was given.
        setTitle(symbol == null || symbol.isEmpty() ? "大宗交易" : "大宗交易 " + symbol);
        View searchView = findViewById(R.id.qc_list_action);
        // The action view is hidden by default in the shared layout and shown here.
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSBigDealListActivity.this, HSBigDealSearchStockActivity.class));
            }
        });
        emptyView = findViewById(R.id.qc_list_empty);
        // Starts empty; showDeals fills it once the reply arrives.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.qc_list)).setAdapter(adapter);
        // A null symbol is sent as "". The request asks for page 1 with 50 rows, and no later page
        // is ever requested.
        ApiManager.getHttpClient().getStockBigDeals(symbol == null ? "" : symbol, 1, 50,
                new ClientCallback<ArrayList<FundBigDealBean>>(this) {
                    @Override
                    public void onResponse(ArrayList<FundBigDealBean> deals) {
                        showDeals(deals == null ? new ArrayList<FundBigDealBean>() : deals);
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        // On error a toast is shown and the list is emptied, so the empty view
                        // appears.
                        ToastUtils.showError(error);
                        showDeals(new ArrayList<FundBigDealBean>());
                    }
                });
    }

    private void showDeals(List<FundBigDealBean> deals) {
        // A new formatter is made per call. new Date(long) reads td_date as milliseconds since the
        // epoch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Clearing first makes each call replace the rows rather than append to them.
        adapter.clear();
        for (FundBigDealBean deal : deals) {
            // Example: price 10.5, volume 1200000 and premium -3.456 give "成交价 10.50  成交量 1200000
            // … 溢价率 -3.46%". %% prints a literal percent sign, and the amount goes through
            // formatAmount.
            adapter.add(String.format(Locale.CHINA, "%s  %s\n成交价 %.2f  成交量 %.0f  成交额 %s  溢价率 %.2f%%",
                    format.format(new Date(deal.td_date)), deal.symbol, deal.trans_price, deal.vol,
                    NumberFormatUtil.formatAmount(deal.trans_amt), deal.premium_rat));
        }
        emptyView.setVisibility(deals.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
