/*
 * Quote subscriber for one symbol or several comma-separated symbols. On the heartbeat's first
 * tick and on every fallback it fetches quotes and trade details over HTTP, while the base class
 * sends the push subscribe request when polling is needed. The subscription must be a
 * StockSubscription, whose type selects the push feed and whose symbol or quote supplies the
 * symbol. HTTP results are reposted on the EventBus as QuoteUpdateEvent and sticky
 * DetailUpdateEvent.
 */
package com.sollenex.temp.stock;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.Router;
import com.snowballfinance.messageplatform.io.Request;
import com.sollenex.android.common.utils.NumberFormatter;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.app.AppService;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.event.DetailUpdateEvent;
import com.sollenex.temp.stock.event.QuoteDetailEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StockQuoteSubscriber extends HeartbeatPushClient {

    public StockQuoteSubscriber(long intervalMs) {
        super(intervalMs);
    }

    @Override
    protected void refreshData() {
        // Calls the private HTTP loader below, not the base class's private push request of the
        // same name.
        sendRequest();
    }

    @Override
    protected Request buildSubscribeRequest() {
        // The cast assumes a StockSubscription; any other SubscriptionTarget throws
        // ClassCastException here and in the other casts.
        if (getSubscription() != null) {
            StockSubscription subscription = (StockSubscription) getSubscription();
            Request subRequest = Request.getQuotesSub(getSymbol(), subscription.type);
            return subRequest;
        }
        return null;
    }

    @Override
    protected Request buildCancelRequest() {
        if (getSubscription() != null) {
            StockSubscription subscription = (StockSubscription) getSubscription();
            Request cancelRequest = Request.cancelQuotesSub(getSymbol(), subscription.type);
            return cancelRequest;
        }
        return null;
    }

    @Override
    protected void onStart() {
        sendRequest();
    }

    @Override
    public void stop() {
        // Unregisters from the EventBus after the base stop has cleared ticks and sent the cancel
        // request.
        super.stop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true)
    public void onReceiveEventRefreshDetailHttp(QuoteDetailEvent event) {
        // Removing the sticky event after handling stops it from being delivered again to a later
        // subscriber; events for other symbols stay sticky.
        if (TextUtils.equals(event.symbol, getSymbol())) {
            requestHttpDetail();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    // Loads quotes and trade details over HTTP
    private void sendRequest() {
        // Quotes are requested for every symbol, while requestHttpDetail skips multi-symbol
        // subscriptions.
        if (getSubscription() == null) {
            return;
        }
        requestQuotes();
        requestHttpDetail();
    }

    @Override
    protected boolean isPollingNeeded() {
        // Multi-symbol subscriptions always poll; single symbols poll only when isMarketOpen says
        // so.
        if (getSubscription() != null) {
            StockSubscription subscription = (StockSubscription) getSubscription();
            if (subscription.symbol != null && subscription.symbol.contains(",")) {
                return true;
            }
        }
        return isMarketOpen();
    }

    /**
     * Returns true unless a trading-time check applies and fails. A missing quote, or a type that
     * StockTypeUtils says needs no check, counts as open, while a missing App service counts as
     * closed.
     */
    private boolean isMarketOpen() {
        AppService appService = (AppService) Router.getService("App");
        if (appService == null) {
            return false;
        }
        if (getSubscription() != null) {
            StockSubscription subscription = (StockSubscription) getSubscription();
            if (subscription.quote != null) {
                if (StockTypeUtils.needsTradingTimeCheck(subscription.quote.type)) {
                    return appService.getMarketService().isTradingTime(subscription.quote.type);
                }
            }
        }
        return true;
    }

    private boolean hasMultipleSymbols() {
        String s = getSymbol();
        return s != null && s.contains(",");
    }

    private boolean isExtendedHours() {
        if (getSubscription() == null) {
            return false;
        }
        StockSubscription subscription = (StockSubscription) getSubscription();
        if (subscription == null || subscription.quote == null) {
            return false;
        }
        StockQuote.Market market = subscription.quote.market;
        if (market == null) {
            return false;
        }
        // True only for a type that supports extended hours and a market statusId of 6, 7 or 8. A
        // missing subscription, quote or market gives false.
        return StockTypeUtils.supportsExtendedHours(subscription.quote.type)
            && (market.statusId == 6
                || market.statusId == 7
                || market.statusId == 8);
    }


    private void requestHttpDetail() {
        // Detail is fetched only for a single symbol, so a comma in the symbol ends the request
        // here.
        if (hasMultipleSymbols()) {
            return;
        }

        AppService appService = (AppService) Router.getService("App");
        if (appService == null) {
            return;
        }

        appService.getQuoteApi().fetchQuoteDetail(getSymbol(), 30, new HttpCallback<JsonObject>() {
            @Override
            public void onFailure(SNBFClientException e) {
                Logger.verbose("http-fail，" + e.getMessage());
            }

            @Override
            public void onSuccess(JsonObject result) {
                // Parsing and posting move onto the AppService poster, the same place push
                // commands are decoded.
                appService.post(() -> {
                    applyDetail(result);
                });
            }

            private void applyDetail(JsonObject result) {
                ArrayList<TradeTick> dataList = parseDetailList(result);
                if (dataList != null) {
                    try {
                        Logger.verbose("requestHttpDetail StockQuote:" + dataList);
                        DetailUpdateEvent event = new DetailUpdateEvent(dataList);
                        event.symbol = getSymbol();
                        event.fromHttp = true;
                        EventBus.getDefault().postSticky(event);
                        Logger.info("http-明细更新成功");
                    } catch (Exception e) {
                        Logger.info("http-明细更新失败" + e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Reads data.items into TradeTick objects through Gson, whose field annotations map "current"
     * to price and "trade_volume" to volume. A null json gives null, and then nothing is posted.
     */
    private ArrayList<TradeTick> parseDetailList(JsonObject json) {
        if (json != null) {
            JsonObject data = json.getAsJsonObject("data");
            Type listType = new TypeToken<ArrayList<TradeTick>>() {
            }.getType();
            return GsonProvider.getGson()
                .fromJson(data.get("items").getAsJsonArray(), listType);
        }
        return null;
    }

    private void requestQuotes() {
        String symbol = getSymbol();
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        AppService appService = (AppService) Router.getService("App");
        if (appService == null) {
            return;
        }
        // Symbols are split on commas and passed to ListPartitioner.partition with 50; one HTTP
        // request is sent for each returned group.
        List<String> symbolList = Arrays.asList(symbol.split(","));
        List<List<String>> lists = ListPartitioner.partition(symbolList, 50);
        for (List<String> var : lists) {
            // The extended-hours choice depends only on the subscription, so every group uses the
            // same endpoint.
            boolean isExtendedHours = isExtendedHours();
            HttpCallback<ArrayList<QuoteUpdate>> callback = new HttpCallback<ArrayList<QuoteUpdate>>() {
                @Override
                public void onFailure(SNBFClientException e) {
                    Logger.verbose("http-fail，" + e.getMessage());
                }

                @Override
                public void onSuccess(ArrayList<QuoteUpdate> result) {
                    if (result != null && result.size() > 0) {
                        try {
                            Logger.debug("requestHttpQuotec StockQuote:" + result);
                            for (int i = 0; i < result.size(); i++) {
                                QuoteUpdate quoteUpdate = result.get(i);
                                QuoteUpdateEvent event;
                                // Only tradeSession 3 is tagged AFTER; every other session,
                                // including null, gets the default event.
                                if (quoteUpdate.tradeSession != null && quoteUpdate.tradeSession == 3) {
                                    event = new QuoteUpdateEvent(quoteUpdate, QuoteUpdateHours.AFTER);
                                } else {
                                    event = new QuoteUpdateEvent(quoteUpdate);
                                }
                                event.fromHttp = true;
                                // Posted non-sticky, the same way as push quotes, and marked as
                                // coming from HTTP.
                                EventBus.getDefault().post(event);
                            }

                            Logger.debug("http-股价更新成功");
                        } catch (Exception e) {
                            Logger.info("http-股价更新失败" + e.getMessage());
                        }
                    }
                }
            };
            // During extended hours the list endpoint is called with 3 as its extra argument;
            // otherwise the batch endpoint is used.
            if (isExtendedHours) {
                appService.getQuoteApi().fetchQuoteList(NumberFormatter.join(var, ","), 3, callback);
            } else {
                appService.getQuoteApi().fetchQuotesBatch(NumberFormatter.join(var, ","), callback);
            }

        }
    }

    /**
     * An explicit symbol wins over the quote's symbol. With neither, null is returned and
     * requestQuotes does nothing.
     */
    private String getSymbol() {
        if (getSubscription() != null) {
            StockSubscription subscription = (StockSubscription) getSubscription();
            if (subscription != null && subscription.symbol != null) {
                return subscription.symbol;
            } else if (subscription != null && subscription.quote != null) {
                return subscription.quote.symbol;
            }
        }
        return null;
    }

}
