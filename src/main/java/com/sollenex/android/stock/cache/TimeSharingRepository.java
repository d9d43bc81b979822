/*
 * Implements ChartApi by passing each chart request to the shared HTTP client and relaying the
 * result or error to the caller's ChartCallback. Every request is wrapped in a ClientCallback
 * built with the AliveCheck given at construction. The three methods follow the same pattern and
 * differ only in endpoint and result type. A null callback is allowed, and the outcome is then
 * dropped.
 */
package com.sollenex.android.stock.cache;

import com.google.gson.JsonElement;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.api.ChartApi;
import com.sollenex.android.stockchart.api.ChartCallback;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.Map;

public class TimeSharingRepository implements ChartApi {
    /**
     * Passed to every ClientCallback this repository creates.
     */
    private AliveCheck client;

    public TimeSharingRepository(AliveCheck client) {
        this.client = client;
    }

    @Override
    public void getTimeSharing(Map<String, String> params, final ChartCallback<TimeSharingList> callback) {
        // Adapts the client's callback type to ChartCallback, forwarding success and error one to
        // one.
        ClientCallback<TimeSharingList> clientCallback = new ClientCallback<TimeSharingList>(client) {

            @Override
            public void onResponse(TimeSharingList object) {
                if(callback != null){
                    callback.onResponse(object);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                if(callback != null){
                    callback.onErrorResponse(e);
                }
            }
        };
        // The return value of getInstance() is not used; the request goes through the static
        // getHttpClient().
        ApiManager.getInstance();
        ApiManager.getHttpClient().getTimeSharing(params, clientCallback);
    }

    @Override
    public void getChartJson(Map<String, String> params, final ChartCallback<JsonElement> callback) {
        // Same forwarding as getTimeSharing, but for raw JSON chart data.
        ClientCallback<JsonElement> clientCallback = new ClientCallback<JsonElement>(client) {
            @Override
            public void onResponse(JsonElement object) {
                if(callback != null){
                    callback.onResponse(object);
                }
           }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                if(callback != null){
                    callback.onErrorResponse(e);
                }
            }
        };
        ApiManager.getInstance();
        ApiManager.getHttpClient().getChartJson(params, clientCallback);
    }

    @Override
    public void getChartExtra(Map<String, String> params, final ChartCallback<JsonElement> callback) {
        // Same forwarding again, with raw JSON from the chart extra endpoint.
        ClientCallback<JsonElement> clientCallback = new ClientCallback<JsonElement>(client) {

            @Override
            public void onResponse(JsonElement object) {
                if(callback != null){
                    callback.onResponse(object);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                if(callback != null){
                    callback.onErrorResponse(e);
                }
            }
        };
        ApiManager.getInstance();
        ApiManager.getHttpClient().getChartExtra(params, clientCallback);
    }
}
