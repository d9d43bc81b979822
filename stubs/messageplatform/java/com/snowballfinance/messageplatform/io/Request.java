// Replacement for the message platform client library (not served): a request frame of the push channel.
package com.snowballfinance.messageplatform.io;

import com.google.gson.JsonObject;

import java.nio.charset.Charset;

/**
 * A request to the push channel: its endpoint and a JSON body. The subscriptions name the stock
 * and its type, and whether they start or end the pushes.
 */
public class Request extends Command {

    private final String endpoint;
    private final byte[] body;

    public Request(String endpoint, byte[] body) {
        super(Type.REQUEST);
        this.endpoint = endpoint;
        this.body = body;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public byte[] getBody() {
        return body;
    }

    public static Request getQuotesSub(String symbol, int type) {
        return subscription(Endpoint.QUOTE, symbol, type, true);
    }

    public static Request cancelQuotesSub(String symbol, int type) {
        return subscription(Endpoint.QUOTE, symbol, type, false);
    }

    public static Request getPankouSub(String symbol, int type) {
        return subscription(Endpoint.PANKOU, symbol, type, true);
    }

    public static Request cancelPankouSub(String symbol, int type) {
        return subscription(Endpoint.PANKOU, symbol, type, false);
    }

    private static Request subscription(Endpoint endpoint, String symbol, int type, boolean subscribe) {
        JsonObject body = new JsonObject();
        body.addProperty("symbol", symbol);
        body.addProperty("type", type);
        body.addProperty("subscribe", subscribe);
        return new Request(endpoint.name(), body.toString().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public String toString() {
        return "Request{" + endpoint + "}";
    }
}
