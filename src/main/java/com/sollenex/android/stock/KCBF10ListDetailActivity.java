/*
 * Shows the detail page for the stock passed as "extra_stock". onCreate wraps it in a StockQuote
 * and sets the title. It then requests the declare info that supplies the prospectus URL, wires
 * pull-to-refresh and two buttons, and posts the fragment setup to the main thread. Four child
 * fragments hold the sections; a pull-down hands the SmartRefreshLayout to each of them. Between
 * onStart and onStop the activity is registered on EventBus and forwards quote updates to the
 * connected-stock fragment.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.F10KcbFinanceFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.kcb.CompanyConclusionFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.kcb.ConnectedStockFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.kcb.DeclareInfoFragment;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 科创板详情页。
 *
 */
public class KCBF10ListDetailActivity extends AppBaseActivity {

    /**
     * Stays null when the intent has no stock; onCreate then returns early and nothing else is set
     * up.
     */
    private StockQuote stockQuote;

    private DeclareInfoFragment declareFragment;
    private ConnectedStockFragment connectedFragment;
    private CompanyConclusionFragment companyFragment;
    private F10KcbFinanceFragment financeFragment;

    /**
     * Empty until the declare-info request succeeds; until then the prospectus button does
     * nothing.
     */
    private String prospectusUrl;

    /**
     * Launches this screen; the stock travels as the "extra_stock" parcelable that onCreate reads.
     */
    public static void start(Context context, Stock stock) {
        Intent i = new Intent(context, KCBF10ListDetailActivity.class);
        i.putExtra("extra_stock", stock);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_kcb_list_detail);

        Stock stock = getIntent().getParcelableExtra("extra_stock");
        // Returning here leaves the layout shown with no listeners and no fragments. onStart still
        // registers, but onQuotecUpdate returns at once because connectedFragment is null.
        if (stock == null) {
            return;
        }

        this.stockQuote = new StockQuote(stock);

        setTitle(this.stockQuote.name);

        initCustomTitle();

        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout_kcb);
        // Only pull-down refresh is enabled; load-more is turned off.
        refreshLayout.setEnableLoadMore(false);
        // The cast picks the OnRefreshListener overload for the lambda; each pull-down goes to
        // refreshFragments.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLoader -> onRefreshRequested(refreshLayout, refreshLoader));

        findViewById(R.id.kcb_stock_book).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Guards against a missing URL, since the declare request may not have answered
                // yet or may have failed.
                if (!TextUtils.isEmpty(prospectusUrl)) {
                    Intent intent = new Intent(KCBF10ListDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("extra_url_path", prospectusUrl);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.kcb_stock_detail).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Opens the full stock detail with a Stock rebuilt from the quote.
                StockDetailActivity.start(KCBF10ListDetailActivity.this, new Stock(stockQuote));
            }
        });
        // Posting defers the fragment transaction to a later main-thread message, after onCreate
        // has returned.
        ThreadUtils.mainThreadScheduler.post(() -> loadFragments());

    };

    private void onRefreshRequested(SmartRefreshLayout refreshLayout, RefreshLayout refreshLoader) {
        refreshFragments(refreshLayout);
    }

    private void loadFragments() {
        try {
            // The activity may have been destroyed before the posted message runs; committing then
            // would act on a dead activity.
            if (isDestroyed()) {
                return;
            }
            // One transaction fills all four containers, each fragment tagged with its class name.
            // replace swaps out any fragment already in a container, including one restored after
            // recreation.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            declareFragment = DeclareInfoFragment.newInstance(stockQuote, false);
            transaction.replace(R.id.fl_declare_info_container, declareFragment, declareFragment.getClass().getName());

            connectedFragment = ConnectedStockFragment.newInstance(stockQuote);
            transaction.replace(R.id.fl_connected_stock_container, connectedFragment, connectedFragment.getClass().getName());

            companyFragment = CompanyConclusionFragment.newInstance(stockQuote);
            transaction.replace(R.id.fl_company_conclusion_container, companyFragment, companyFragment.getClass().getName());

            financeFragment = F10KcbFinanceFragment.newInstance(stockQuote);
            transaction.replace(R.id.fl_finance_conclusion_container, financeFragment, financeFragment.getClass().getName());
            // commitAllowingStateLoss avoids an exception if state was already saved by the time
            // the message runs.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // Any failure while building or committing is logged rather than crashing the screen.
            Logger.INSTANCE.logException(e);
        }
    }

    private void initCustomTitle() {
        // Without a symbol there is nothing to request, and prospectusUrl stays empty.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getKcbDeclareInfo(stockQuote.symbol, new ClientCallback<JsonObject>(this) {

            @Override
            public void onResponse(JsonObject jsonObject) {
                // Reads data.declare.prospectus_url; if either object is missing, the resulting
                // exception is caught and logged and the URL is left unchanged.
                if (null != jsonObject){
                    try {
                        JsonObject data = jsonObject.getAsJsonObject("data");
                        JsonObject info = data.getAsJsonObject("declare");
                        prospectusUrl = JsonUtils.getString(info,"prospectus_url");
                    } catch (Exception e) {
                        Logger.INSTANCE.logException(e);
                    }
                }
            }

            // Errors are ignored, so the prospectus button simply stays inactive.
            @Override
            public void onErrorResponse(SNBFClientException e) {
            }
        });
    }

    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus requires the @Subscribe method below to register. Pairing this call with the
        // unregister in onStop means updates arrive only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; updates are dropped until loadFragments has created
     * connectedFragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        if (connectedFragment == null) {
            return;
        }
        connectedFragment.updateQuote(event.quote);
    }

    public void refreshFragments(SmartRefreshLayout refreshLayout) {
        // The null checks cover a pull-down that happens before the posted loadFragments has run.
        if (declareFragment != null) {
            declareFragment.setRefreshLayout(refreshLayout);
        }
        if (connectedFragment != null) {
            connectedFragment.setRefreshLayout(refreshLayout);
        }
        if (companyFragment != null) {
            companyFragment.setRefreshLayout(refreshLayout);
        }
        if (financeFragment != null) {
            financeFragment.setRefreshLayout(refreshLayout);
        }
    }
}
