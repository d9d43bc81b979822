package com.sollenex.android.stockchart.fragment.chart.loader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.stockchart.fragment.ChartFragment;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.MinuteMenuData;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a chart fragment's data from the quote service and hands each reply to the fragment:
 * intraday points (/get_time_sharing), K-lines (/get_chart_json, "begin" a time and "count"
 * negative for candles before it, positive for those after it) and the K-line's events
 * (/get_chart_extra). Older K-lines are asked once at a time, and no more once a reply brought
 * none older than asked.
 */
public class KlineDataLoader {

    private final ChartFragment fragment;
    private boolean loading = false;
    private boolean klineLoaded = false;

    public KlineDataLoader(ChartFragment fragment) {
        this.fragment = fragment;
    }

    /** Whether a request for older candles is on its way. */
    public void setLoadingState(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Whether the oldest candle of the current period has been reached. */
    public void setKlineLoaded(boolean klineLoaded) {
        this.klineLoaded = klineLoaded;
    }

    public boolean isKlineLoaded() {
        return klineLoaded;
    }

    public void loadStockExtras(ChartStock stock) {
        if (stock == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        ApiManager.getHttpClient().getChartExtra(params, new ClientCallback<JsonElement>(fragment) {
            @Override
            public void onResponse(JsonElement response) {
                if (response != null && response.isJsonObject()) {
                    fragment.loadExitRightData(response);
                }
            }
        });
    }

    public void loadTimeSharing(ChartStock stock, MinuteMenuData periodState) {
        if (stock == null) {
            return;
        }
        final String period = periodState.getPeriod();
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("period", period);
        ApiManager.getHttpClient().getTimeSharing(params, new ClientCallback<TimeSharingList>(fragment) {
            @Override
            public void onResponse(TimeSharingList response) {
                if (response != null && response.items != null) {
                    fragment.cacheTimeSharing(response, period);
                }
            }
        });
    }

    /**
     * Up to limit candles before time; appended to the cached ones or, for a first load,
     * replacing them.
     */
    public void loadKline(ChartStock stock, MinuteMenuData periodState, String klineType, final String time,
                          int limit, final boolean append) {
        if (stock == null) {
            return;
        }
        if (append && (loading || klineLoaded)) {
            return;
        }
        if (append) {
            loading = true;
        } else {
            klineLoaded = false;
        }
        final String key = fragment.getDataKey();
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("period", periodState.getPeriod());
        params.put("type", periodState.isMinuteKline() ? "normal" : klineType);
        params.put("begin", time);
        params.put("count", String.valueOf(-Math.max(1, limit)));
        ApiManager.getHttpClient().getChartJson(params, new ClientCallback<JsonElement>(fragment) {
            @Override
            public void onResponse(JsonElement response) {
                if (!append) {
                    fragment.loadKlineInBackground(response, key);
                    return;
                }
                loading = false;
                if (!hasCandleBefore(response, Long.parseLong(time))) {
                    klineLoaded = true;
                    return;
                }
                fragment.appendKlineData(response, key);
            }

            @Override
            public void onErrorResponse(com.sollenex.android.foundation.http.SNBFClientException error) {
                if (append) {
                    loading = false;
                }
            }
        });
    }

    /** The candles after since, merged into the cached ones. */
    public void loadLatestKline(ChartStock stock, MinuteMenuData periodState, String since) {
        if (stock == null) {
            return;
        }
        final String key = fragment.getDataKey();
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("period", periodState.getPeriod());
        params.put("type", "normal");
        params.put("begin", since);
        params.put("count", "100");
        ApiManager.getHttpClient().getChartJson(params, new ClientCallback<JsonElement>(fragment) {
            @Override
            public void onResponse(JsonElement response) {
                fragment.appendKlineData(response, key);
            }
        });
    }

    /** Whether the reply holds a candle older than time. */
    static boolean hasCandleBefore(JsonElement reply, long time) {
        JsonArray items = null;
        if (reply != null && reply.isJsonArray()) {
            items = reply.getAsJsonArray();
        } else if (reply != null && reply.isJsonObject() && reply.getAsJsonObject().has("item")
                && reply.getAsJsonObject().get("item").isJsonArray()) {
            items = reply.getAsJsonObject().getAsJsonArray("item");
        }
        if (items == null) {
            return false;
        }
        for (JsonElement item : items) {
            if (item.isJsonObject() && item.getAsJsonObject().has("timestamp")
                    && item.getAsJsonObject().get("timestamp").getAsLong() < time) {
                return true;
            }
        }
        return false;
    }
}
