/*
 * Keeps one stock's pankou and broker queue up to date over HTTP, alongside the push subscription
 * that the heartbeat base class builds. The SubscriptionParam given to setSubscription supplies
 * the symbol, push type, quote type and the two enable flags. Every helper rereads it through
 * getSubscription(), while setSubscription also caches its quote for the type checks. onStart and
 * refreshData call removeCallbacks, which fetches and parses the pankou, and sendRequest, which
 * fetches the brokers. Each result is parsed inside app.runTask and posted to EventBus as a sticky
 * event that carries the symbol and has fromHttp set, and nothing is fetched when the "App"
 * service is absent.
 */
package com.sollenex.temp.stock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.snowballfinance.messageplatform.io.Request;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.ServiceRouter;
import com.sollenex.app.AppModule;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.event.BrokerListEvent;
import com.sollenex.temp.stock.event.PankouEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 盘口订阅处理器
 */
public class PankouSubscription extends HeartbeatPushClient {

    /**
     * Cached by setSubscription; isTypeSupported and isSpecialType read its type, so a
     * subscription must be set before they run.
     */
    private StockQuote quote;
    public PankouSubscription(long delayInMillis) {
        super(delayInMillis);
    }

    /**
     * Fetches the pankou over HTTP for the current symbol, passing isTypeSupported() as the
     * realtime flag. On success the parse runs through app.runTask and the result is posted as a
     * sticky PankouEvent, so subscribers that register later still get the latest book. Request
     * and parse failures are only logged.
     */
    private void removeCallbacks() {
        AppModule app = (AppModule) ServiceRouter.INSTANCE.getService("App");
        if (app == null) return;

        app.getStockHttpService().fetchPankou(getSymbol(), isTypeSupported(), new HttpCallback<JsonObject>() {
            @Override
            public void onFailure(SNBFClientException e) {
                e.printStackTrace();
                Logger.INSTANCE.e("http盘口更新失败，" + e.getMessage());
            }

            @Override
            public void onSuccess(final JsonObject jsonObject) {
                // A null body posts nothing, leaving any earlier sticky PankouEvent in place.
                if (jsonObject != null) app.runTask(() -> updatePankou(jsonObject));
            }

            private void updatePankou(JsonObject jsonObject) {
                try {
                    PankouEvent event = new PankouEvent(parsePankou(jsonObject));
                    event.fromHttp = true;
                    event.symbol = getSymbol();
                    EventBus.getDefault().postSticky(event);
                    Logger.INSTANCE.e("http盘口更新成功");
                } catch (Exception e) {
                    Logger.INSTANCE.logException(e);
                    Logger.INSTANCE.e("http盘口更新失败" + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the buyer and seller broker queues over HTTP and posts both lists together as one
     * sticky BrokerListEvent.
     */
    private void sendRequest() {

        // Returns for non-option quotes whose type the trade status checker supports, so the HTTP
        // broker fetch goes ahead only for option quotes or unsupported types.
        if (!isSpecialType() && isBrokerAvailable()) {
            return;
        }

        AppModule app = (AppModule) ServiceRouter.INSTANCE.getService("App");
        if (app == null) return;

        app.getStockHttpService().fetchBrokers(getSymbol(), new HttpCallback<JsonObject>() {
            @Override
            public void onFailure(SNBFClientException e) {
                e.printStackTrace();
                Logger.INSTANCE.e("http经纪商更新失败，" + e.getMessage());
            }

            @Override
            public void onSuccess(final JsonObject jsonObject) {
                if (jsonObject != null) app.runTask(() -> updateBrokers(app,jsonObject));
            }

            private void updateBrokers(AppModule app, JsonObject data) {
                try {
                    // The shared parser is reset before both parse calls; the sell and buy lists
                    // are then read from the same response object.
                    app.getBrokerParser().reset();
                    List<StockTradeBroker> sellList =app.getBrokerParser().parseSellBrokers(data);
                    List<StockTradeBroker> buyList =app.getBrokerParser().parseBuyBrokers(data);

                    BrokerListEvent event = new BrokerListEvent(sellList, buyList);
                    event.fromHttp = true;
                    event.symbol = getSymbol();
                    EventBus.getDefault().postSticky(event);
                    Logger.INSTANCE.d("http经纪商更新成功" + data.toString());
                } catch (Exception e) {
                    Logger.INSTANCE.logException(e);
                    Logger.INSTANCE.e("http经纪商更新失败" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the "data" object of the response, and the parse helpers turn missing numeric keys
     * into null. The ten book levels come from keys with a 1-based suffix: for level 3, the buy
     * side uses "bp3", "bc3" and "bn3" and the sell side uses "sp3", "sc3" and "sn3".
     */
    private StockTradePankou parsePankou(JsonObject data) {
        JsonObject json = data.getAsJsonObject("data");
        StockTradePankou pankou = new StockTradePankou();
        pankou.setSymbol(JsonUtils.getString(json,"symbol"));

        pankou.setTimestamp(parseLong(json,"timestamp"));
        pankou.setPrice(parseDouble(json,"current"));
        pankou.setBuyPct(parseDouble(json,"buypct"));
        pankou.setSellPct(parseDouble(json,"sellpct"));
        pankou.setDiff(parseInteger(json,"diff"));
        pankou.setRatio(parseDouble(json,"ratio"));
        pankou.setLevel(parseInteger(json,"level"));

        JsonElement jsonElement = json.get("ask1_order_list");
        // An absent or JSON-null order list is stored as null rather than as an empty list; bid1
        // below follows the same rule.
        if(jsonElement != null &&  !jsonElement.isJsonNull()&&!jsonElement.toString().equals("null")){
            pankou.setAsk1(JsonUtils.toStringList(jsonElement.getAsJsonArray()));
        }else {
            pankou.setAsk1((List<String>) null);
        }

        jsonElement = json.get("bid1_order_list");
        if(jsonElement != null &&  !jsonElement.isJsonNull()&&!jsonElement.toString().equals("null")){
            pankou.setBid1(JsonUtils.toStringList(jsonElement.getAsJsonArray()));
        }else {
            pankou.setBid1((List<String>) null);}

        List<StockTradePankou.PankouTradeItem> pankouTradeItemList = new ArrayList<>();
        // Always builds exactly ten items, even when the response has fewer levels; missing keys
        // leave fields null, which the item's getters report as 0.
        for(int i = 1;i<=10;i++){
            StockTradePankou.PankouTradeItem pankouTradeItem = new StockTradePankou.PankouTradeItem();
            pankouTradeItem.setBuyPrice(parseDouble(json,"bp"+i));
            pankouTradeItem.setBuyVolume(parseLong(json,"bc"+i));
            pankouTradeItem.setBuyNumber(parseInteger(json,"bn"+i));
            pankouTradeItem.setSellPrice(parseDouble(json,"sp"+i));
            pankouTradeItem.setSellVolume(parseLong(json,"sc"+i));
            pankouTradeItem.setSellNumber(parseInteger(json,"sn"+i));
            pankouTradeItemList.add(pankouTradeItem);
        }
        pankou.setTradeItems(pankouTradeItemList);
        return pankou;
    }

    /**
     * Returns null when JsonUtils.isMissing reports the key as absent, and otherwise the value
     * read by JsonUtils.getInt; parseLong and parseDouble follow the same rule.
     */
    private Integer parseInteger(JsonObject obj, String name) {
        if (!JsonUtils.isMissing(obj, name))
            return JsonUtils.getInt(obj, name);
        return null;
    }

    private Long parseLong(JsonObject obj, String name) {
        if (!JsonUtils.isMissing(obj, name))
            return JsonUtils.getLong(obj, name);
        return null;
    }

    private Double parseDouble(JsonObject obj, String name) {
        if (!JsonUtils.isMissing(obj, name))
            return JsonUtils.getDouble(obj, name);
        return null;
    }

    /**
     * Each refresh re-fetches the pankou when pankouEnabled is set and the brokers when
     * brokerEnabled is set; sendRequest then applies its own type check.
     */
    @Override
    protected void refreshData() {
        if(isPankouEnabled()){
            removeCallbacks();
        }
        if(isBrokerEnabled()){
            sendRequest();
        }

    }

    /**
     * Returns null without a subscription; otherwise it builds a pankou push subscription for the
     * symbol with the param's push type, and buildCancelRequest mirrors this.
     */
    @Override
    protected Request buildSubscribeRequest() {
        if (getSubscription() != null) {
            SubscriptionParam sp = (SubscriptionParam) getSubscription();
            return Request.getPankouSub(getSymbol(), sp.type);
        }
        return null;
    }

    /**
     * Taken from the subscription's quote; null when no subscription is set.
     */
    private String getSymbol() {
        if (getSubscription() != null) {
            SubscriptionParam ss = (SubscriptionParam) getSubscription();
            return ss.quote.symbol;
        }
        return null;
    }

    @Override
    protected Request buildCancelRequest() {
        if (getSubscription() != null) {
            SubscriptionParam sp = (SubscriptionParam) getSubscription();
            return Request.cancelPankouSub(getSymbol(), sp.type);
        }
        return null;
    }

    /**
     * Keeps the cached quote in step with the subscription, and clears it when null is passed.
     */
    @Override
    public void setSubscription(SubscriptionTarget subscription) {
        super.setSubscription(subscription);
        if (subscription != null) {
            quote = ((SubscriptionParam) subscription).quote;
        } else {
            quote = null;
        }
    }

    /**
     * Both fetches run only when the checker supports the quote type. Inside this branch
     * sendRequest therefore passes its early return only for option quotes.
     */
    @Override
    protected void onStart() {
        if (isBrokerAvailable()){
            if(isPankouEnabled()){
                removeCallbacks();
            }
            if(isBrokerEnabled()){
                sendRequest();
            }
        }
    }

    /**
     * Polling is requested only when a subscription is set and the trade status checker supports
     * its quote type.
     */
    @Override
    protected boolean isPollingNeeded() {
        if (getSubscription() != null) {
            return isBrokerAvailable();
        }
        return false;
    }

    /**
     * Fund and bond quotes ask for realtime data only when the trade status checker is ready;
     * every other type always asks for it.
     */
    private boolean isTypeSupported() {
        // 基金或债券类，需要判断权限
        boolean isSupport = true;
        if (StockTypeUtils.isFundType(quote.type) || StockTypeUtils.isBondType(quote.type)) {
            isSupport = hasPermission();
        }
        return isSupport;
    }

    /**
     * Returns false without the App service, which turns the realtime flag off for fund and bond
     * quotes.
     */
    private boolean hasPermission() {
        AppModule app = (AppModule) ServiceRouter.INSTANCE.getService("App");
        if (app == null) return false;

        return app.getTradeStatusChecker().isReady();
    }

    private boolean isSpecialType() {
        if (StockTypeUtils.isOptionType(quote.type)) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the App service on each call. Returns false when that service or the subscription
     * is absent, and otherwise whether the checker supports the quote type.
     */
    private boolean isBrokerAvailable() {

        AppModule app = (AppModule) ServiceRouter.INSTANCE.getService("App");
        if (app == null) return false;

        if (getSubscription() != null) {
            SubscriptionParam sp = (SubscriptionParam) getSubscription();
            return app.getTradeStatusChecker().supportsType(sp.quote.type);
        }
        return false;
    }

    /**
     * Returns the param's pankouEnabled flag. With no subscription, or when the cast throws, it
     * returns true so the fetch still runs; isBrokerEnabled applies the same rule to
     * brokerEnabled.
     */
    private boolean isPankouEnabled(){
        try {
            if (getSubscription() != null) {
                SubscriptionParam ss = (SubscriptionParam) getSubscription();
                return ss.pankouEnabled;
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(e);
        }

        return true;
    }

    private boolean isBrokerEnabled(){
        try {
            if (getSubscription() != null) {
                SubscriptionParam ss = (SubscriptionParam) getSubscription();
                return ss.brokerEnabled;
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(e);
        }

        return true;
    }
}
