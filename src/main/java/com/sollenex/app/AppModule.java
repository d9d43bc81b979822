package com.sollenex.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.temp.stock.BrokerParser;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.StockHttpService;
import com.sollenex.temp.stock.TradeStatusChecker;
import com.sollenex.stockbase.privilege.UserPrivilegeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The router service "App" (declared in the manifest's application meta-data). It keeps the
 * screen that was created last, for routes that need an activity, and passes on whether the app
 * is in the foreground.
 */
public class AppModule implements AppService, AppModuleService {

    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    @Override
    public void ensureInitialized() {
        AppEngine.getInstance().initialize();
    }

    @Override
    public void initRouter(Activity activity) {
        lastActivity = new WeakReference<>(activity);
    }

    /**
     * The screen created last, while it is neither finishing nor gone.
     */
    public Activity getLastActivity() {
        Activity activity = lastActivity.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    /**
     * The flag AppEngine keeps for the whole app.
     */
    @Override
    public void setForeground(boolean foreground) {
        AppEngine.getInstance().setForeground(foreground);
    }

    // --- what the quote code asks of the app

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BrokerParser brokerParser = new BrokerParser();

    @Override
    public boolean isActive() {
        return AppEngine.getInstance().isForeground();
    }

    @Override
    public MarketService getMarketService() {
        return new MarketService() {
            @Override
            public boolean isTradingTime(int stockType) {
                return ChartFormatUtil.isTradingTime(stockType);
            }
        };
    }

    @Override
    public void post(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Runs the task on the background scheduler.
     */
    public void runTask(final Runnable task) {
        ThreadUtils.backgroundScheduler.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                task.run();
            }
        });
    }

    /**
     * The quote endpoints of the app's client.
     */
    public StockHttpService getStockHttpService() {
        return ApiManager.getHttpClient();
    }

    public BrokerParser getBrokerParser() {
        return brokerParser;
    }

    /**
     * The user's quote privileges, which decide the order books and brokers that are fetched.
     */
    public TradeStatusChecker getTradeStatusChecker() {
        return UserPrivilegeManager.instance();
    }

    /**
     * The client's quote endpoints, with the snapshots they answer handed on as quote updates.
     */
    @Override
    public QuoteApi getQuoteApi() {
        return new QuoteApi() {
            @Override
            public HttpRequest<?> fetchQuoteDetail(String symbol, int count, HttpCallback<com.google.gson.JsonObject> callback) {
                return getStockHttpService().fetchQuoteDetail(symbol, count, callback);
            }

            @Override
            public HttpRequest<?> fetchQuoteList(String symbols, int extend, HttpCallback<ArrayList<QuoteUpdate>> callback) {
                return getStockHttpService().fetchQuoteList(symbols, extend, asUpdates(callback));
            }

            @Override
            public HttpRequest<?> fetchQuotesBatch(String symbols, HttpCallback<ArrayList<QuoteUpdate>> callback) {
                return getStockHttpService().fetchQuotesBatch(symbols, asUpdates(callback));
            }
        };
    }

    private static HttpCallback<ArrayList<QuoteSnapshot>> asUpdates(final HttpCallback<ArrayList<QuoteUpdate>> callback) {
        return new HttpCallback<ArrayList<QuoteSnapshot>>() {
            @Override
            public void onResponse(ArrayList<QuoteSnapshot> snapshots) {
                ArrayList<QuoteUpdate> updates = null;
                if (snapshots != null) {
                    updates = new ArrayList<>();
                    for (QuoteSnapshot snapshot : snapshots) {
                        updates.add(snapshot.toQuoteUpdate());
                    }
                }
                callback.onResponse(updates);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                callback.onErrorResponse(error);
            }

            @Override
            public boolean isActive() {
                return callback.isActive();
            }
        };
    }
}
