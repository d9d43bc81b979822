/*
 * Declares HTTP fetches for a quote's detail, a market's quote list, the pankou, the brokers and a
 * comma-joined batch of quotes. Each takes a callback and returns an HttpRequest.
 * PankouSubscription passes isTypeSupported() as the isRealtime flag, and QuoteSubscription calls
 * fetchQuotesBatch once per batch of symbols.
 */
package com.sollenex.temp.stock;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;

import java.util.ArrayList;

public interface StockHttpService {
    HttpRequest<JsonObject> fetchQuoteDetail(String symbol, Integer extend, HttpCallback<JsonObject> callback);

    HttpRequest<ArrayList<QuoteSnapshot>> fetchQuoteList(String market, int extend, HttpCallback<ArrayList<QuoteSnapshot>> callback);

    // Pankou (order book)
    HttpRequest<JsonObject> fetchPankou(String symbol, boolean isRealtime, HttpCallback<JsonObject> callback);

    // Brokers
    HttpRequest<JsonObject> fetchBrokers(String symbol, HttpCallback<JsonObject> callback);

    // Quote batch
    HttpRequest<ArrayList<QuoteSnapshot>> fetchQuotesBatch(String symbols, HttpCallback<ArrayList<QuoteSnapshot>> callback);
}
