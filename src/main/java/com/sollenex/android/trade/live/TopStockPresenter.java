/*
 * Polls a stock ranking every three seconds and passes its top_buy and top_sell lists to the view.
 * Separately, it fetches a status response that can lead to a message or to a dialog of titled
 * links. The polling Subscription is kept in subscription, so a new load or refreshRanking cancels
 * the previous one, and it is also registered with the view. The view is cast to both AliveCheck
 * and BaseFragment, so it must implement both.
 */
package com.sollenex.android.trade.live;

import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.SpTopStockContract.SpTopStockPresenter;
import com.sollenex.android.trade.contract.SpTopStockContract.SpTopStockView;
import com.sollenex.android.trade.model.SpTopStock;
import com.sollenex.temp.BaseFragment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 用户界面排行
 */
public class TopStockPresenter implements SpTopStockPresenter {

    private SpTopStockView view = null;
    /**
     * Holds at most one polling job at a time; loadTopStocks unsubscribes the old one before
     * replacing it.
     */
    private Subscription subscription = null;


    public TopStockPresenter(SpTopStockView view) {
        this.view = view;
    }


    @Override public void start() {

    }


    @Override public void stop() {

    }


    @Override public void loadTopStocks() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Initial delay 0 and period 3 seconds: the first fetch runs at once, then one runs every
        // 3 seconds until the subscription is unsubscribed. Each tick starts a new request without
        // waiting for the previous one to finish.
        subscription = ThreadUtils.SCHEDULER.schedulePeriodically(new Action0() {
            @Override public void call() {
                ApiManager.peekInstance();
                ApiManager.getHttpClient().fetchTopStocks(3, new ClientCallback<JsonObject>(
                        (AliveCheck) view) {
                    @Override public void onFailure(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }


                    @Override public void onSuccess(JsonObject json) {
                        // A missing key leaves its list null, and the view receives that null.
                        List<SpTopStock> topbuy = null;
                        if (json.has("top_buy")) {
                            topbuy = GsonProvider.INSTANCE.getGson().fromJson(json.get("top_buy"),
                                    new TypeToken<List<SpTopStock>>() {}.getType());
                        }
                        List<SpTopStock> topsell = null;
                        if (json.has("top_sell")) {
                            topsell = GsonProvider.INSTANCE.getGson().fromJson(json.get("top_sell"),
                                    new TypeToken<List<SpTopStock>>() {}.getType());
                        }
                        view.showTopStocks(topbuy, topsell);
                    }
                });
            }
        }, 0, 3, TimeUnit.SECONDS);
        ((BaseFragment) view).addSubscription(subscription);
    }


    @Override public void refreshRanking() {
        // Only stops polling; nothing is fetched again here.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    @Override public void loadMoreStocks() {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchSpStatus(new ClientCallback<JsonObject>((AliveCheck) view) {
            @Override public void onFailure(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }


            @Override public void onSuccess(JsonObject json) {
                // A missing code leaves the empty string, which matches no branch, so nothing is
                // shown.
                String resultCode = "";
                if (JsonUtils.getString(json, "code") != null) {
                    resultCode = json.get("code").getAsString();
                }

                // Code 60000 shows sp_url, or an empty string, as a message. Codes 200001 and
                // 200002 build a dialog from the button array. Any other code does nothing.
                if (resultCode.equals("60000")) {
                    String vaMsg =
                            JsonUtils.getString(json, "sp_url") != null ? json.get("sp_url").getAsString() : "";
                    view.showMessage(vaMsg);
                } else if (resultCode.equals("200002") || resultCode.equals("200001")) {
                    boolean needDialog = !JsonUtils.isNull(json, "button") && 0 < json.get("button").getAsJsonArray().size();
                    if (needDialog) {
                        // LinkedTreeMap keeps insertion order, so links keep the array order; a
                        // repeated title replaces the earlier url.
                        Map<String, String> tmpMap = new LinkedTreeMap<>();
                        // Each array element must be a JSON object with title and url, or the cast
                        // or the getAsString calls fail.
                        for (JsonObject tmpObj : (Iterable<JsonObject>) (Iterable) json.get("button").getAsJsonArray()) {
                            tmpMap.put(tmpObj.get("title").getAsString(), tmpObj.get("url").getAsString());
                        }
                        String msg = JsonUtils.getString(json, "msg") != null ? json.get("msg").getAsString() : "";
                        // The dialog is shown only when the button array is non-empty.
                        view.showSearchResult(msg, tmpMap);
                    }
                }
            }
        });
    }
}
