package com.sollenex.app;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.temp.stock.QuoteUpdate;

import java.util.ArrayList;

/**
 * The quote endpoints that the quote subscribers poll when no push arrives.
 */
public interface QuoteApi {

    HttpRequest<?> fetchQuoteDetail(String symbol, int count, HttpCallback<JsonObject> callback);

    /**
     * Quotes of the extended session (pre-market or after hours) of the comma-joined symbols.
     */
    HttpRequest<?> fetchQuoteList(String symbols, int extend, HttpCallback<ArrayList<QuoteUpdate>> callback);

    HttpRequest<?> fetchQuotesBatch(String symbols, HttpCallback<ArrayList<QuoteUpdate>> callback);
}
