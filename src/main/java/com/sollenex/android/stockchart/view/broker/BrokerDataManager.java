/*
 * Loads a JSON object from the app's assets into a code-to-name map, only on an init call that
 * finds the map still empty.
 */
package com.sollenex.android.stockchart.view.broker;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * The Hong Kong brokers' names by their code, read from the bundled broker list
 * (assets/hk_brokers.json: {"code": "name", ...}).
 */
public class BrokerDataManager {
    private static final String FILE = "hk_brokers.json";

    private final Map<String, String> brokerNames = new HashMap<>();

    public void init(Context context) {
        // A failed or empty load leaves the map empty, so the next init reads the asset again.
        if (!brokerNames.isEmpty()) {
            return;
        }
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE), "UTF-8")) {
            JsonObject names = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : names.entrySet()) {
                brokerNames.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception e) {
            // Any failure, even one part way through the entries, drops those already put, so the
            // map is either complete or empty.
            brokerNames.clear();
        }
    }

    public Map<String, String> getBrokerNameMap() {
        // Hands out the live map, so callers see entries added by a later init.
        return brokerNames;
    }
}
