/*
 * Decodes push-channel commands into quote, order-book, broker-queue, extended-hours and
 * market-status objects and broadcasts them on the default EventBus. dispatch moves each command
 * onto the AppService poster. handleCommand sends responses to parseResponse and quote pings to
 * StockQuoteHeartbeat. parseResponse unwraps the JSON "data" string, splits it on "|" and picks a
 * parser by comparing the endpoint name. Each parser reads fields by fixed position, and the small
 * parse helpers turn empty fields into null or 0. Most results are posted sticky, so later
 * subscribers still get the latest value, while QuoteUpdateEvent is posted plainly.
 */
package com.sollenex.temp.stock;

import android.text.TextUtils;

import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.Router;
import com.snowballfinance.messageplatform.io.Command;
import com.snowballfinance.messageplatform.io.Endpoint;
import com.snowballfinance.messageplatform.io.Response;
import com.sollenex.app.AppService;
import com.sollenex.temp.stock.event.BrokerListEvent;
import com.sollenex.temp.stock.event.DetailUpdateEvent;
import com.sollenex.temp.stock.event.MarketStatusEvent;
import com.sollenex.temp.stock.event.PankouEvent;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CommandDispatcher {

    /**
     * Entry point for incoming commands. The command is logged, then handed to AppService.post
     * instead of being decoded on the calling thread. If no "App" service is registered with the
     * Router, the command is dropped after logging.
     */
    public static void dispatch(Command command) {
        Logger.debug("command:" + command.toString());
        AppService appService = (AppService) Router.getService("App");
        if (appService == null) {
            return;
        }
        appService.post(() -> CommandDispatcher.handleCommand(command));
    }

    /**
     * Only RESPONSE and QUOTE_PING commands are acted on; every other type falls through to
     * default and is ignored.
     */
    private static void handleCommand(Command command) {
        switch (command.getType()) {
            case RESPONSE:
                try {
                    // Any exception while decoding a response is logged and swallowed, so one
                    // malformed frame does not stop later commands from being handled.
                    parseResponse((Response) command);
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;
            case QUOTE_PING:
                // The ping's timestamp only goes to StockQuoteHeartbeat.receiveHeartbeat; no event
                // is posted for pings.
                long timestamp = ((Command.QuotePing) command).getTimestamp();
                StockQuoteHeartbeat.INSTANCE.receiveHeartbeat(timestamp);
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the body as UTF-8 JSON and takes its "data" string. A body that is not JSON or has
     * no "data" key is logged and skipped. The payload is then routed by comparing the endpoint
     * string with Endpoint enum names; an endpoint matching none of them posts nothing.
     */
    private static void parseResponse(Response response) {
        AppService appService = (AppService) Router.getService("App");
        if (appService == null) {
            return;
        }

        String data;
        try {
            data = new JSONObject(new String(response.getBody(), Charset.forName("UTF-8")))
                .getString("data");
            Logger.debug("Endpoint:" + response.getEndpoint() + ",body:" + data);
        } catch (Exception e) {
            Logger.error(e);
            return;
        }

        // The -1 limit keeps trailing empty fields so positions stay fixed. For example, "SH1|5|"
        // splits into ["SH1", "5", ""] instead of dropping the last entry, and every index-based
        // parser below relies on that.
        String[] array = data.split("\\|", -1);
        if (Endpoint.QUOTE.name().equals(response.getEndpoint())) {
            // Only the QUOTE path turns empty fields into null. The other endpoints keep "" and
            // rely on the parse helpers treating empty text as missing.
            nullifyEmpty(array);
            QuoteUpdate q = parseQuote(array);
            // The quote event is posted non-sticky, while the single trade tick below is posted
            // sticky with its symbol attached.
            EventBus.getDefault().post(new QuoteUpdateEvent(q));

            // A tick exists only when field 15 parses as "true". Boolean.parseBoolean gives false
            // for null or any other text, so no DetailUpdateEvent is posted then.
            TradeTick tick = buildTick(q, array);
            if (tick != null) {
                ArrayList<TradeTick> list = new ArrayList<>();
                list.add(tick);
                DetailUpdateEvent detailEvent = new DetailUpdateEvent(list);
                detailEvent.symbol = tick.getSymbol();
                EventBus.getDefault().postSticky(detailEvent);
            }
        } else if (Endpoint.PANKOU.name().equals(response.getEndpoint())) {
            // Order-book updates are posted sticky, with the symbol copied onto the event so
            // receivers can match it.
            StockTradePankou p = parsePankou(array);
            PankouEvent event = new PankouEvent(p);
            event.symbol = p.getSymbol();
            EventBus.getDefault().postSticky(event);
        } else if (Endpoint.BROKER_QUEUE.name().equals(response.getEndpoint())) {
            // Broker parsing is delegated to the AppService's broker parser, which gets the whole
            // split array for both the ask and bid sides; field 0 is the symbol.
            List<StockTradeBroker> askList = appService.getBrokerParser().parseAskBrokers(array);
            List<StockTradeBroker> bidList = appService.getBrokerParser().parseBidBrokers(array);
            BrokerListEvent event = new BrokerListEvent(askList, bidList);
            event.symbol = array[0];
            // fromHttp false marks this list as coming from the push channel rather than an HTTP
            // fetch.
            event.fromHttp = false;
            EventBus.getDefault().postSticky(event);
        } else if (Endpoint.QUOTE_EXT.name().equals(response.getEndpoint())) {
            // pre-market and after-hours quotes
            QuoteSnapshot q = parseExtendedQuote(array);

            // q is null unless field 18 is 1 or 3. The QuoteExtEvent is still posted sticky in
            // that case, carrying null, with fromPush set.
            QuoteExtEvent e = new QuoteExtEvent(q);
            e.symbol = array[0];
            e.fromPush = true;
            EventBus.getDefault().postSticky(e);

            // The extended-hours tick is wrapped in a TradeDataHolder whose nextCursor is set to
            // the symbol, and posted sticky.
            TradeTick tick = q != null ? buildTick(q, array) : null;
            if (tick != null) {
                ArrayList<TradeTick> list = new ArrayList<>();
                list.add(tick);
                TradeDataHolder holder = new TradeDataHolder(list);
                holder.nextCursor = tick.getSymbol();
                EventBus.getDefault().postSticky(holder);
            }

            if (q != null) {
                // The snapshot is also converted to a regular QuoteUpdate so quote listeners get
                // it tagged with a session. tradeSession 1 maps to BEFORE, 3 maps to AFTER, and
                // anything else, including null, stays TRADING.
                QuoteUpdate quote = q.toQuoteUpdate();
                QuoteUpdateHours hours = QuoteUpdateHours.TRADING;
                if (quote.tradeSession != null && quote.tradeSession == 1) {
                    hours = QuoteUpdateHours.BEFORE;
                } else if (quote.tradeSession != null && quote.tradeSession == 3) {
                    hours = QuoteUpdateHours.AFTER;
                }

                EventBus.getDefault().post(new QuoteUpdateEvent(quote, hours));

                // A second tick is built from the converted quote and posted as a
                // DetailUpdateEvent tagged with the same session hours.
                TradeTick hourlyTick = buildTick(quote, array);
                if (hourlyTick != null) {
                    ArrayList<TradeTick> list = new ArrayList<>();
                    list.add(hourlyTick);
                    DetailUpdateEvent hourlyEvent = new DetailUpdateEvent(list, hours);
                    hourlyEvent.symbol = tick.getSymbol();
                    EventBus.getDefault().postSticky(hourlyEvent);
                }
            }
        } else if (Endpoint.MARKET_STATUS.name().equals(response.getEndpoint())) {
            // Market status needs only four fields: symbol, numeric status id, status text and
            // timestamp.
            MarketStatus s = parseStatus(array);
            MarketStatusEvent event = new MarketStatusEvent(s);
            EventBus.getDefault().postSticky(event);
        }

    }

    /**
     * Reads fields 0 to 3 by position. An empty status id becomes 0 through parseInt, and an empty
     * timestamp becomes null through parseLong.
     */
    private static MarketStatus parseStatus(String[] array) {
        if (array == null) {
            return null;
        }
        MarketStatus marketStatus = new MarketStatus();
        marketStatus.symbol = array[0];
        marketStatus.status_id = parseInt(array[1]);
        marketStatus.status = array[2];
        marketStatus.timestamp = parseLong(array[3]);
        return marketStatus;
    }

    /**
     * Builds a snapshot only for sessions 1 and 3. For any other value of field 18 it returns
     * null, including an empty field, which parseInt turns into 0. Each remaining field is
     * assigned only when non-empty, so missing values leave the QuoteSnapshot defaults in place.
     */
    private static QuoteSnapshot parseExtendedQuote(String[] array) {
        if (array == null) {
            return null;
        }

        int tradeSession = parseInt(array[18]);
        if (tradeSession != 1 && tradeSession != 3) {
            return null;
        }

        QuoteSnapshot quote = new QuoteSnapshot();
        quote.symbol = array[0];

        if (array[1] != null && !TextUtils.isEmpty(array[1])) {
            quote.timestamp = parseLong(array[1]);
        }
        if (array[2] != null && !TextUtils.isEmpty(array[2])) {
            quote.current = parseDouble(array[2]);
        }
        if (array[3] != null && !TextUtils.isEmpty(array[3])) {
            quote.percent = parseFloat(array[3]);
        }
        if (array[4] != null && !TextUtils.isEmpty(array[4])) {
            quote.change = parseDouble(array[4]);
        }
        if (array[5] != null && !TextUtils.isEmpty(array[5])) {
            quote.high = parseDouble(array[5]);
        }
        if (array[6] != null && !TextUtils.isEmpty(array[6])) {
            quote.low = parseDouble(array[6]);
        }
        if (array[7] != null && !TextUtils.isEmpty(array[7])) {
            quote.volume = parseDouble(array[7]);
        }
        if (array[8] != null && !TextUtils.isEmpty(array[8])) {
            quote.amount = parseDouble(array[8]);
        }
        if (array[9] != null && !TextUtils.isEmpty(array[9])) {
            quote.marketCapital = parseDouble(array[9]);
        }
        if (array[10] != null && !TextUtils.isEmpty(array[10])) {
            quote.floatMarketCapital = parseDouble(array[10]);
        }
        if (array[11] != null && !TextUtils.isEmpty(array[11])) {
            quote.turnoverRate = parseDouble(array[11]);
        }
        if (array[12] != null && !TextUtils.isEmpty(array[12])) {
            quote.avgPrice = parseDouble(array[12]);
        }
        if (array[13] != null && !TextUtils.isEmpty(array[13])) {
            quote.tradeVolume = parseDouble(array[13]);
        }
        if (array[14] != null && !TextUtils.isEmpty(array[14])) {
            quote.side = parseInt(array[14]);
        }
        if (array[15] != null && !TextUtils.isEmpty(array[15])) {
            quote.isTrade = Boolean.parseBoolean(array[15]);
        }
        if (array[16] != null && !TextUtils.isEmpty(array[16])) {
            quote.level = parseInt(array[16]);
        }
        if (array[17] != null && !TextUtils.isEmpty(array[17])) {
            quote.amplitude = parseDouble(array[17]);
        }
        if (array[18] != null && !TextUtils.isEmpty(array[18])) {
            // 1: before, 3: after
            quote.tradeSession = parseInt(array[18]);
        }
        return quote;
    }

    private static TradeTick buildTick(QuoteUpdate quote, String[] array) {
        // Field 15 is the trade flag, and fields 13, 14 and 16 give volume, side and level. Price
        // and timestamp come from the quote that was already parsed, and a null price becomes 0.
        if (Boolean.parseBoolean(array[15])) {
            TradeTick tick = new TradeTick();
            tick.setSymbol(quote.symbol);
            tick.setVolume(parseLong(array[13]));
            tick.setSide(parseInt(array[14]));
            tick.setLevel(parseInt(array[16]));
            tick.setPrice(quote.current == null ? 0d : quote.current);
            tick.setTimestamp(quote.timestamp);
            return tick;
        }
        return null;
    }

    /**
     * Same field layout and rules as the QuoteUpdate overload, used for extended-hours snapshots.
     */
    private static TradeTick buildTick(QuoteSnapshot quote, String[] array) {
        if (Boolean.parseBoolean(array[15])) {
            TradeTick tick = new TradeTick();
            tick.setSymbol(quote.symbol);
            tick.setVolume(parseLong(array[13]));
            tick.setSide(parseInt(array[14]));
            tick.setLevel(parseInt(array[16]));
            tick.setPrice(quote.current == null ? 0d : quote.current);
            tick.setTimestamp(quote.timestamp);
            return tick;
        }
        return null;
    }

    /**
     * Maps the QUOTE layout by position: 0 is the symbol, 1 the timestamp, 2 to 12 the price
     * statistics and 17 the amplitude. Fields 19 (open), 20 (last close) and 22 (current-year
     * percent) are optional. Fields 13 to 16 belong to the trade tick and 18 is not read here.
     */
    private static QuoteUpdate parseQuote(String[] array) {
        QuoteUpdate quote = new QuoteUpdate();
        quote.symbol = array[0];
        quote.timestamp = Long.parseLong(array[1]);
        quote.current = parseDouble(array[2]);
        quote.percent = parseFloat(array[3]);
        quote.change = parseDouble(array[4]);
        quote.high = parseDouble(array[5]);
        quote.low = parseDouble(array[6]);
        quote.volume = parseDouble(array[7]);
        quote.amount = parseDouble(array[8]);
        quote.marketCapital = parseDouble(array[9]);
        quote.floatMarketCapital = parseDouble(array[10]);
        quote.turnoverRate = parseDouble(array[11]);
        quote.avgPrice = parseDouble(array[12]);
        quote.amplitude = parseDouble(array[17]);

        if (array[19] != null && !TextUtils.isEmpty(array[19])) {
            quote.open = parseDouble(array[19]);
        }
        if (array[20] != null && !TextUtils.isEmpty(array[20])) {
            quote.lastClose = parseDouble(array[20]);
        }
        if (array[22] != null && !TextUtils.isEmpty(array[22])) {
            quote.current_year_percent = parseDouble(array[22]);
        }
        return quote;
    }

    /**
     * Fields 0 to 7 form the header. Fields 68 and 69, when the array is long enough, are comma
     * lists stored as bid1 and ask1.
     */
    private static StockTradePankou parsePankou(String[] array) {
        StockTradePankou pankou = new StockTradePankou();
        pankou.setSymbol(array[0]);
        pankou.setTimestamp(parseLong(array[1]));
        pankou.setPrice(parseDouble(array[2]));
        pankou.setBuyPct(parseDouble(array[3]));
        pankou.setSellPct(parseDouble(array[4]));
        pankou.setDiff(parseLong(array[5]));
        pankou.setRatio(parseDouble(array[6]));
        pankou.setLevel(parseInt(array[7]));
        if (array.length > 68) {
            pankou.setBid1(splitList(array[68]));
        }
        if (array.length > 69) {
            pankou.setAsk1(splitList(array[69]));
        }

        // Ten levels of six fields each, at indices 8 to 67
        List<StockTradePankou.PankouTradeItem> items = new ArrayList<>();
        // offset starts one before the first level and is pre-incremented six times per pass. The
        // first pass reads 8 to 13, and after the tenth pass offset is 67, which ends the loop. So
        // exactly ten items are produced and the array needs at least 68 entries.
        int offset = 7;
        while (offset < 67) {
            StockTradePankou.PankouTradeItem item = new StockTradePankou.PankouTradeItem();
            item.setBuyPrice(parseDouble(array[++offset]));
            item.setBuyVolume(parseLong(array[++offset]));
            item.setBuyNumber(parseInt(array[++offset]));
            item.setSellPrice(parseDouble(array[++offset]));
            item.setSellVolume(parseLong(array[++offset]));
            item.setSellNumber(parseInt(array[++offset]));
            items.add(item);
        }
        pankou.setTradeItems(items);
        return pankou;
    }

    /**
     * Null or empty input gives null instead of throwing; non-numeric text still throws
     * NumberFormatException, as in the helpers below.
     */
    private static Double parseDouble(String var) {
        return !TextUtils.isEmpty(var) ? Double.parseDouble(var) : null;
    }

    private static Float parseFloat(String var) {
        return !TextUtils.isEmpty(var) ? Float.parseFloat(var) : null;
    }

    private static Long parseLong(String var) {
        return !TextUtils.isEmpty(var) ? Long.parseLong(var) : null;
    }

    /**
     * Unlike the other helpers this returns a primitive, so an empty field becomes 0 rather than
     * null.
     */
    private static int parseInt(String var) {
        return !TextUtils.isEmpty(var) ? Integer.parseInt(var) : 0;
    }

    // After the data is split by the delimiter, null values are represented by empty strings
    private static void nullifyEmpty(String[] array) {
        // Replaces only exact empty strings; whitespace-only fields are kept as they are.
        for (int i = 0; i < array.length; i++) {
            if ("".equals(array[i])) {
                array[i] = null;
            }
        }
    }

    /**
     * Returns null for empty input. Otherwise it returns a fixed-size list backed by the split
     * array, so "10,20" gives ["10", "20"].
     */
    private static List<String> splitList(String var) {
        String[] array;
        return !TextUtils.isEmpty(var) && (array = var.split(",")) != null && array.length != 0
                ? Arrays.asList(array)
                : null;
    }
}
