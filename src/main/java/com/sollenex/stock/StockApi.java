/*
 * Builds HTTP requests for stock quotes and US option data through the shared client from
 * FoundationManager. Each method fills a parameter map, names an endpoint and picks a parser, then
 * returns the request handle while the result arrives on the callback. Quotes are reshaped by
 * QuoteParser in quote mode; option endpoints come back as raw JsonObject.
 */
package com.sollenex.stock;

import com.google.gson.JsonObject;
import com.sollenex.android.client.parser.GsonParser;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.stock.quote.QuoteParser;
import com.sollenex.temp.stock.StockQuote;

import java.util.HashMap;
import java.util.Map;

public class StockApi {

    public static HttpRequest<StockQuote> getQuote(String symbol, HttpCallback<StockQuote> callback) {
        // Level 2 indexes "detail" in getQuoteWithExtend's array.
        return getQuoteWithExtend(symbol, 2, callback);
    }

    public static HttpRequest<StockQuote> getQuoteWithExtend(String symbol, int extend, HttpCallback<StockQuote> callback) {
        String[] extendValues = {"basic", "normal", "detail"};
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        // extend is an index into extendValues, so only 0 to 2 work; for example 1 sends "normal",
        // while any other value throws ArrayIndexOutOfBoundsException before a request is built.
        params.put("extend", extendValues[extend]);
        // With a null root key and quote mode on, the whole "data" object is flattened into a
        // StockQuote.
        return FoundationManager.getInstance().getHttpClient().request("/v5/stock/quote", params, callback, new QuoteParser(null, StockQuote.class, true));
    }

    public static HttpRequest<JsonObject> getOptionExpirationDates(String underlyingSymbol, HttpCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("underlying_symbol", underlyingSymbol);
        return FoundationManager.getInstance().getHttpClient().request("/v5/stock/option/us/expiration_dates", params, callback, new GsonParser(JsonObject.class));
    }

    public static HttpRequest<JsonObject> getOptionChain(String symbol, String expirationDate, String putCallInd, HttpCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("underlying_symbol", symbol);
        params.put("expiration_date", expirationDate);
        params.put("put_call_ind", putCallInd);
        return FoundationManager.getInstance().getHttpClient().request("/v5/stock/option/us/list", params, callback, new GsonParser(JsonObject.class));
    }
}
