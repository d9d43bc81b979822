/*
 * Keeps quotes for one symbol or several comma-separated symbols up to date over HTTP, alongside
 * the push subscription of the heartbeat base class. The StockSubscription set on it supplies the
 * symbol string, or a quote's symbol, and the push type. onStart and refreshData both go through
 * removeCallbacks to sendRequest, which fetches the symbols in batches and posts one non-sticky
 * QuoteUpdateEvent per returned snapshot. It also removes a matching sticky QuoteDetailEvent and
 * unregisters from EventBus on stop.
 */
package com.sollenex.temp.stock;

import android.text.TextUtils;

import com.snowballfinance.messageplatform.io.Request;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.ServiceRouter;
import com.sollenex.app.AppModule;
import com.sollenex.android.common.utils.NumberFormatter;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.stock.event.QuoteDetailEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuoteSubscription extends HeartbeatPushClient {
    public QuoteSubscription(long delayInMillis) {
        super(delayInMillis);
    }

    /**
     * Does nothing until a subscription is set; after that it fetches quotes over HTTP.
     */
    private void removeCallbacks() {
        if (getSubscription() == null) return;

        sendRequest();
    }

    private void sendRequest() {
        AppModule app = (AppModule) ServiceRouter.INSTANCE.getService("App");
        if (app == null) return;

        // Request the symbols in batches of 50
        List<List<String>> subPartList = ListPartitioner.partition(Arrays.asList(getSymbols().split(",")), 50);

        for (List<String> part : subPartList) {
            String symbols = NumberFormatter.join(part, ",");
            app.getStockHttpService().fetchQuotesBatch(symbols, new HttpCallback<ArrayList<QuoteSnapshot>>() {
                @Override
                public void onFailure(SNBFClientException e) {
                    Logger.INSTANCE.e("http-fail，" + e.getMessage());
                }

                @Override
                public void onSuccess(ArrayList<QuoteSnapshot> quotes) {
                    // A null or empty result posts nothing. Snapshots are posted as plain events,
                    // so only subscribers registered at that moment receive them.
                    if (quotes != null && quotes.size() > 0) {
                        try {
                            Logger.INSTANCE.e("requestHttpQuotec StockQuote:" + quotes);
                            for (int i = 0; i < quotes.size(); i++) {
                                QuoteSnapshot qs = quotes.get(i);
                                QuoteUpdateEvent event = new QuoteUpdateEvent(qs);
                                event.fromHttp = true;
                                EventBus.getDefault().post(event);
                            }
                            Logger.INSTANCE.e("http-股价更新成功");
                        } catch (Exception e) {
                            Logger.INSTANCE.e("http-股价更新失败" + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void refreshData() {
        removeCallbacks();
    }

    /**
     * Subscribes with the full symbol string, comma-separated when there are several, and the
     * subscription's type; buildCancelRequest mirrors this.
     */
    @Override
    protected Request buildSubscribeRequest() {
        if (getSubscription() != null) {
            StockSubscription ss = (StockSubscription) getSubscription();
            return Request.getQuotesSub(getSymbols(), ss.type);
        }
        return null;
    }

    @Override
    protected Request buildCancelRequest() {
        if (getSubscription() != null) {
            StockSubscription ss = (StockSubscription) getSubscription();
            return Request.cancelQuotesSub(getSymbols(), ss.type);
        }
        return null;
    }

    /**
     * Unregisters after the base stop; the isRegistered check lets this run whether or not this
     * instance was registered.
     */
    @Override
    public void stop() {
        super.stop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Removes a sticky QuoteDetailEvent only when its symbol equals the whole symbol string, so
     * with "A,B" a single-symbol event never matches.
     */
    @Subscribe(sticky = true)
    public void onReceiveEventRefreshDetailHttp(QuoteDetailEvent event) {
        if (TextUtils.equals(event.symbol, getSymbols())) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }


    /**
     * Prefers the explicit symbol string over the quote's symbol; returns null when neither is set
     * or there is no subscription.
     */
    private String getSymbols() {
        if (getSubscription() != null) {
            StockSubscription ss = (StockSubscription) getSubscription();
            if (ss.symbol != null) {
                return ss.symbol;
            }
            if (ss.quote != null) {
                return ss.quote.symbol;
            }
        }
        return null;
    }

    @Override
    protected void onStart() {
        removeCallbacks();
    }

    /**
     * A multi-symbol string such as "A,B" returns true before any type check. A single symbol
     * polls unless it is an option whose type AccountManager disallows.
     */
    @Override
    protected boolean isPollingNeeded() {
        if (getSubscription() != null) {
            StockSubscription ss = (StockSubscription) getSubscription();
            if (ss.symbol != null && ss.symbol.contains(",")) {
                return true;
            }
        }
        return isTypeAllowed();
    }

    /**
     * Only option quotes are checked against AccountManager; all other types, and subscriptions
     * without a quote, count as allowed.
     */
    private boolean isTypeAllowed() {
        if (getSubscription() != null) {
            StockSubscription ss = (StockSubscription) getSubscription();
            if (ss.quote != null) {
                if (StockTypeUtils.isOptionType(ss.quote.type)) {
                    return AccountManager.getInstance().isTypeAllowed(ss.quote.type);
                }
            }
        }
        return true;
    }
}
