package com.sollenex.android.stockchart.api;

import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * The answer to one chart data request, for the period it was asked for. onResponse hands the
 * data to onSuccess and onErrorResponse the failure to onError, so a caller overrides whichever
 * it uses.
 */
public abstract class ChartCallback<T> {

    private final String period;

    public ChartCallback() {
        this(null);
    }

    public ChartCallback(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }

    public void onResponse(T response) {
        onSuccess(response);
    }

    public void onSuccess(T response) {
    }

    public void onErrorResponse(SNBFClientException error) {
        onError(error);
    }

    public void onError(Exception error) {
    }
}
