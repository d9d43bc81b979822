package com.sollenex.android.stockchart.view.broker;

import com.google.gson.JsonObject;
import com.sollenex.temp.stock.BrokerParser;
import com.sollenex.temp.stock.StockTradeBroker;

import java.util.Collections;
import java.util.List;

/**
 * Reads one side of a broker queue from a raw element: the quote API's answer, or a pushed side
 * ("level:code,code;..."); a level that is read already is handed back as it is.
 */
public class BrokerDataParser {
    private static final BrokerDataParser INSTANCE = new BrokerDataParser();

    private final BrokerParser parser = new BrokerParser();

    public static BrokerDataParser getInstance() {
        return INSTANCE;
    }

    public List<StockTradeBroker> parseBuyBrokers(Object raw) {
        if (raw instanceof StockTradeBroker) {
            return Collections.singletonList((StockTradeBroker) raw);
        }
        if (raw instanceof JsonObject) {
            return parser.parseBuyBrokers((JsonObject) raw);
        }
        return parser.parseBidBrokers(new String[]{"", "", String.valueOf(raw)});
    }

    public List<StockTradeBroker> parseSellBrokers(Object raw) {
        if (raw instanceof StockTradeBroker) {
            return Collections.singletonList((StockTradeBroker) raw);
        }
        if (raw instanceof JsonObject) {
            return parser.parseSellBrokers((JsonObject) raw);
        }
        return parser.parseAskBrokers(new String[]{"", String.valueOf(raw)});
    }
}
