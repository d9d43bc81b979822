/*
 * Requests 30 trade ticks for a cursor and timeline id, then parses and publishes them as sticky
 * EventBus events. The first method publishes a DetailUpdateEvent for the cursor's symbol, and the
 * paged method publishes a TradeDataHolder starting from a given index. Each response is parsed on
 * the background scheduler rather than on the HTTP callback thread. Sticky posting lets a
 * subscriber that registers later still receive the most recent event of each type. Request
 * errors, and exceptions while building or posting an event, are dropped silently.
 */
package com.sollenex.android.stock.cache;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.TradeDataHolder;
import com.sollenex.temp.stock.TradeTick;
import com.sollenex.temp.stock.event.DetailUpdateEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

import rx.functions.Action0;

public class ItemListLoader {


    public static void fetchItems(final String cursor, final long timelineId) {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getTradeTicks(cursor, timelineId, 30, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(final JsonObject object) {
                // Parsing is moved off the callback thread; the response object is captured as a
                // final variable for the scheduled action.
                ThreadUtils.backgroundScheduler.schedule(new Action0() {
                    @Override
                    public void call() {
                        ArrayList<TradeTick> items = parseItems(object);

                        // A null list, which parseItems returns for a null response, posts
                        // nothing.
                        if (items != null) {
                            try {
                                DetailUpdateEvent data = new DetailUpdateEvent(items);
                                // The cursor is the stock's symbol. The ticks are an incremental
                                // snapshot however many items came back.
                                data.symbol = cursor;
                                data.snapshot = true;
                                data.incremental = true;
                                // Sticky posting replaces the previous DetailUpdateEvent, so late
                                // subscribers see only the newest tick batch.
                                EventBus.getDefault().postSticky(data);
                            } catch (Exception e) {

                            }
                        }

                    }
                });
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }

    public static void fetchItemsPaged(final String cursor, final int startIdx, final long timelineId) {
        ApiManager.peekInstance();
        // Same request as fetchItems, but it also passes the starting index, still with a page
        // size of 30.
        ApiManager.getHttpClient().getTradeTicks(cursor, timelineId, startIdx, 30, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(final JsonObject object) {
                ThreadUtils.backgroundScheduler.schedule(new Action0() {
                    @Override
                    public void call() {
                        ArrayList<TradeTick> items = parseItems(object);

                        if (items != null) {
                            try {
                                TradeDataHolder data = new TradeDataHolder(items);
                                // The next cursor is the cursor that was passed in, not a value
                                // read from the response.
                                data.nextCursor = cursor;
                                data.loaded = true;
                                // An empty page is still posted, with empty set to true, so
                                // subscribers can tell that no more data came back.
                                data.empty = items.isEmpty();
                                EventBus.getDefault().postSticky(data);
                            } catch (Exception e) {

                            }
                        }

                    }
                });
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }


    /**
     * Reads the array at data.items and turns it into tick objects with the shared Gson instance;
     * a null response gives null.
     */
    private static ArrayList<TradeTick> parseItems(JsonObject object) {
        if (object != null) {
            JsonObject dataObject = object.getAsJsonObject("data");
            Type itemType = new TypeToken<ArrayList<TradeTick>>() {
            }.getType();
            ArrayList<TradeTick> items = GsonProvider.getGson()
                    .fromJson(dataObject.get("items").getAsJsonArray(), itemType);
            return items;
        }
        return null;
    }
}
