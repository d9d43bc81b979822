package com.sollenex.temp.stock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a Hong Kong stock's broker queues (the brokers at each price level of the sell and buy
 * sides) from the quote API's answer, and remembers each broker's name by its code until reset.
 */
public class BrokerParser {

    private final Map<String, String> brokerNames = new LinkedHashMap<>();

    public void reset() {
        brokerNames.clear();
    }

    public List<StockTradeBroker> parseSellBrokers(JsonObject data) {
        return parse(data, "sell");
    }

    public List<StockTradeBroker> parseBuyBrokers(JsonObject data) {
        return parse(data, "buy");
    }

    /**
     * A pushed broker queue frame: field 0 the symbol, field 1 the sell (ask) side, field 2 the buy
     * (bid) side; a side's levels are ";"-separated, each "level:code,code,...". Names are those
     * remembered from the quote API's answer (the code where none is known).
     */
    public List<StockTradeBroker> parseAskBrokers(String[] fields) {
        return parse(fields.length > 1 ? fields[1] : "");
    }

    public List<StockTradeBroker> parseBidBrokers(String[] fields) {
        return parse(fields.length > 2 ? fields[2] : "");
    }

    private List<StockTradeBroker> parse(String side) {
        List<StockTradeBroker> brokers = new ArrayList<>();
        for (String level : side == null ? new String[0] : side.split(";")) {
            int colon = level.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            StockTradeBroker broker = new StockTradeBroker();
            broker.setLevel(Integer.parseInt(level.substring(0, colon).trim()));
            List<StockTradeBroker.TradeItem> items = new ArrayList<>();
            for (String code : level.substring(colon + 1).split(",")) {
                if (!code.trim().isEmpty()) {
                    String name = brokerNames.get(code.trim());
                    items.add(new StockTradeBroker.TradeItem(code.trim(), name == null ? code.trim() : name));
                }
            }
            broker.setTradeItems(items);
            brokers.add(broker);
        }
        return brokers;
    }

    /**
     * The side's levels, from the answer or from its "data" object; an empty list when the side is
     * missing.
     */
    private List<StockTradeBroker> parse(JsonObject data, String side) {
        JsonObject body = data.has("data") && data.get("data").isJsonObject() ? data.getAsJsonObject("data") : data;
        List<StockTradeBroker> brokers = new ArrayList<>();
        if (body.get(side) == null || !body.get(side).isJsonArray()) {
            return brokers;
        }
        for (JsonElement element : body.getAsJsonArray(side)) {
            StockTradeBroker broker = GsonProvider.getGson().fromJson(element, StockTradeBroker.class);
            if (broker.getTradeItems() != null) {
                for (StockTradeBroker.TradeItem item : broker.getTradeItems()) {
                    brokerNames.put(item.getBrokerCode(), item.getBrokerName());
                }
            }
            brokers.add(broker);
        }
        return brokers;
    }
}
