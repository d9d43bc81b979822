/*
 * Parses a response body by taking its top-level "data" object and converting it with Gson into
 * the requested type. Outside quote mode that object, or data[rootKey] when a root key is set, is
 * converted as it is. In quote mode the chosen element is reshaped first. The record's nested
 * "quote" object becomes the base, and its "market", "tags" and every "others" entry are copied
 * into it. For an array, each element is reshaped in turn.
 */
package com.sollenex.stock.quote;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.client.parser.GsonParser;
import com.sollenex.android.common.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class QuoteParser<T> extends GsonParser<T> {

    private String rootKey;
    private Type type;
    private boolean quoteMode = false;


    public QuoteParser(String rootKey, Type clazz, boolean quote) {
        super(clazz);
        this.type = clazz;
        this.rootKey = rootKey;
        this.quoteMode = quote;
    }

    @Override
    public T parse(String response) {
        // Both modes start from this object, and a body whose "data" is missing or not an object
        // fails here.
        JsonObject data = GsonUtils.getGson().fromJson(response, JsonObject.class).get("data").getAsJsonObject();

        JsonElement element = data;
        if (quoteMode) {
            if (!TextUtils.isEmpty(rootKey)) {
                element = data.get(rootKey);
            }

            // An array is reshaped element by element in place. A single object is reshaped and
            // then given an "original_json" string holding its reshaped JSON from before that
            // property was added.
            if (element.isJsonArray()) {
                element = parseArray(element.getAsJsonArray());
            } else {
                element = parseQuote(element.getAsJsonObject());
                element.getAsJsonObject().addProperty("original_json", element.toString());
            }
            return GsonUtils.getGson().fromJson(element, type);
        }

        // Outside quote mode a root key selects data[rootKey] for conversion.
        if (!TextUtils.isEmpty(rootKey)) {
            return GsonUtils.getGson().fromJson(data.get(rootKey), type);
        }
        return GsonUtils.getGson().fromJson(element, type);

    }

    private JsonArray parseArray(JsonArray array) {
        for (int i = 0; i < array.size(); i++) {
            array.set(i, parseQuote(array.get(i).getAsJsonObject()));
        }
        return array;
    }

    private JsonObject parseQuote(JsonObject json) {
        JsonObject quote = new JsonObject();
        // Starts from the nested "quote" object, which is modified in place, or from an empty
        // object when it is absent or null.
        if (json.has("quote") && !json.get("quote").isJsonNull()) {
            quote = json.getAsJsonObject("quote");
            if (quote.has("turnover_rate")) {
                JsonElement turn = quote.get("turnover_rate");
                if (!turn.isJsonNull()){
                    String turStr = turn.getAsString();
                    // A plain number string gets two decimals and a percent sign, so "1.2345"
                    // becomes "1.23%", and a value already holding "%" is left alone.
                    if (turStr != null && !turStr.contains("%")) {
                        quote.addProperty("turnover_rate", String.format("%.2f%%", Float.valueOf(turStr)));
                    }
                }
            }
        }

        if (json.has("market") && !json.get("market").isJsonNull()) {
            quote.add("market", json.getAsJsonObject("market"));
        }

        if (json.has("tags") && !json.get("tags").isJsonNull()) {
            quote.add("tags", json.getAsJsonArray("tags"));
        }

        if (json.has("others") && !json.get("others").isJsonNull()) {
            JsonObject others = json.getAsJsonObject("others");
            // Entries from "others" are copied last, so a key there replaces the same key from
            // quote, market or tags.
            for (Map.Entry<String, JsonElement> entry : others.entrySet()) {
                quote.add(entry.getKey(), entry.getValue());
            }
        }


        return quote;
    }
}
