package com.sollenex.android.stockchart.api;

import com.google.gson.JsonElement;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.Map;

/**
 * Where a chart gets its data: intraday points, K-lines and the K-line's events, each asked with
 * the query parameters the quote service takes.
 */
public interface ChartApi {

    void getTimeSharing(Map<String, String> params, ChartCallback<TimeSharingList> callback);

    void getChartJson(Map<String, String> params, ChartCallback<JsonElement> callback);

    void getChartExtra(Map<String, String> params, ChartCallback<JsonElement> callback);

    /** The intraday points; the same request as getTimeSharing. */
    default void fetchTimeSharing(Map<String, String> params, ChartCallback<TimeSharingList> callback) {
        getTimeSharing(params, callback);
    }
}
