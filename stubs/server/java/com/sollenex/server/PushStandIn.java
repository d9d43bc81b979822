// Quote push stand-in: a plain replacement for the app's quote push server, on a loopback socket beside the HTTP stand-in.
package com.sollenex.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Speaks the app's push frames, one JSON object a line: the app sends "REQUEST" frames (an id, an
 * endpoint, a body) and "QUOTE_PONG"; the stand-in answers each request with a "RESPONSE" of the
 * same id, and pushes "RESPONSE" frames without an id for its subscriptions and "QUOTE_PING"
 * heartbeats. A QUOTE or PANKOU subscription of seeded stocks is answered with the heartbeat's
 * interval ({"ping_interval": ms}), then the stocks' quotes (or order books) are pushed at once and
 * again on each tick, the price stepping one tick each time; a PANKOU subscription of a stock with
 * seeded broker queues also pushes its "BROKER_QUEUE" frames. One of an unknown stock is answered
 * with the server's error, so the app polls over HTTP instead.
 */
public final class PushStandIn {

    static final int PING_INTERVAL_MS = 5000;
    static final long PUSH_INTERVAL_MS = 1000;

    private final ServerSocket server;
    private final Function<String, JsonObject> quotes;
    private final Function<String, JsonObject> brokers;
    private final Function<String, List<String>> symbolsIn;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "push-stand-in-ticker");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Connection> connections = new ArrayList<>();
    private long ticks;

    /**
     * @param quotes the seeded stock of a symbol, null for an unknown one
     * @param brokers the seeded broker queues of a symbol ("sell" and "buy" levels), null for none
     * @param symbolsIn the symbols that a subscription's text names, whatever stands between them
     */
    PushStandIn(Function<String, JsonObject> quotes, Function<String, JsonObject> brokers,
                Function<String, List<String>> symbolsIn) throws IOException {
        this.quotes = quotes;
        this.brokers = brokers;
        this.symbolsIn = symbolsIn;
        server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "push-stand-in");
        accept.setDaemon(true);
        accept.start();
        ticker.scheduleAtFixedRate(this::tick, PUSH_INTERVAL_MS, PUSH_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * The address that the HTTP stand-in hands the app ({"host": ..., "port": ...}).
     */
    JsonObject address() {
        JsonObject address = new JsonObject();
        address.addProperty("host", server.getInetAddress().getHostAddress());
        address.addProperty("port", server.getLocalPort());
        return address;
    }

    void stop() {
        ticker.shutdownNow();
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        synchronized (connections) {
            for (Connection connection : connections) {
                connection.close();
            }
            connections.clear();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Connection connection = new Connection(server.accept());
                synchronized (connections) {
                    connections.add(connection);
                }
                Thread reader = new Thread(connection::read, "push-stand-in-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Each tick pushes the subscribed quotes and order books, and each ping interval a heartbeat.
     */
    private void tick() {
        long tick;
        synchronized (this) {
            tick = ++ticks;
        }
        List<Connection> open;
        synchronized (connections) {
            open = new ArrayList<>(connections);
        }
        for (Connection connection : open) {
            connection.pushAll(tick);
            if (tick % (PING_INTERVAL_MS / PUSH_INTERVAL_MS) == 0) {
                JsonObject ping = new JsonObject();
                ping.addProperty("type", "QUOTE_PING");
                ping.addProperty("timestamp", System.currentTimeMillis());
                connection.send(ping);
            }
        }
    }

    /**
     * The QUOTE frame's fields, "|"-separated: symbol, time, current, percent, change, high, low,
     * volume, amount, market capital, float market capital, turnover rate, average price, trade
     * volume, side, whether a trade, level, amplitude, session, open, last close, (unused), year's
     * percent. The price steps one tick up or down from the seeded one on each tick.
     */
    static String quoteFields(JsonObject stock, long tick) {
        double lastClose = number(stock, "last_close", number(stock, "current", 0));
        double step = number(stock, "current", 0) >= 100 ? 0.1 : 0.01;
        double current = round(number(stock, "current", 0) + step * (tick % 3 == 0 ? 0 : tick % 3 == 1 ? 1 : -1));
        double change = round(current - lastClose);
        double percent = lastClose == 0 ? 0 : round(change / lastClose * 100);
        String[] fields = new String[23];
        fields[0] = stock.get("symbol").getAsString();
        fields[1] = String.valueOf(System.currentTimeMillis());
        fields[2] = String.valueOf(current);
        fields[3] = String.valueOf(percent);
        fields[4] = String.valueOf(change);
        double high = Math.max(current, number(stock, "high", current));
        double low = Math.min(current, number(stock, "low", current));
        fields[5] = String.valueOf(high);
        fields[6] = String.valueOf(low);
        fields[7] = String.valueOf((long) number(stock, "volume", 0) + tick * 100);
        fields[8] = String.valueOf(round(number(stock, "amount", 0) + tick * 100 * current));
        fields[9] = "";
        fields[10] = "";
        fields[11] = "";
        fields[12] = "";
        fields[13] = "100";
        fields[14] = tick % 2 == 0 ? "1" : "-1";
        fields[15] = "true";
        fields[16] = "1";
        fields[17] = lastClose == 0 ? "" : String.valueOf(round((high - low) / lastClose * 100));
        fields[18] = "";
        fields[19] = stock.has("open") ? String.valueOf(number(stock, "open", 0)) : "";
        fields[20] = String.valueOf(lastClose);
        fields[21] = "";
        fields[22] = "";
        return String.join("|", fields);
    }

    /**
     * The PANKOU frame: symbol, time, price, buy and sell percents, difference, ratio, level, then
     * ten levels of buy price, volume, count, sell price, volume, count around the current price.
     */
    static String pankouFields(JsonObject stock, long tick) {
        double current = number(stock, "current", 0);
        double step = current >= 100 ? 0.1 : 0.01;
        List<String> fields = new ArrayList<>();
        fields.add(stock.get("symbol").getAsString());
        fields.add(String.valueOf(System.currentTimeMillis()));
        fields.add(String.valueOf(current));
        fields.add("55.2");
        fields.add("44.8");
        fields.add(String.valueOf(100 + tick));
        fields.add("10.4");
        fields.add("1");
        for (int level = 1; level <= 10; level++) {
            fields.add(String.valueOf(round(current - step * level)));
            fields.add(String.valueOf(100 * level + tick));
            fields.add(String.valueOf(level + 1));
            fields.add(String.valueOf(round(current + step * (level - 1))));
            fields.add(String.valueOf(80 * level + tick));
            fields.add(String.valueOf(level));
        }
        return String.join("|", fields);
    }

    /**
     * The BROKER_QUEUE frame: symbol, then the sell and the buy side, each "level:code,code;..."
     * with the seeded brokers of each level, their order turning one place on each tick.
     */
    static String brokerQueueFields(JsonObject queues, long tick) {
        List<String> fields = new ArrayList<>();
        fields.add(queues.get("symbol").getAsString());
        for (String side : new String[]{"sell", "buy"}) {
            List<String> levels = new ArrayList<>();
            for (com.google.gson.JsonElement level : queues.getAsJsonArray(side)) {
                List<String> codes = new ArrayList<>();
                for (com.google.gson.JsonElement item : level.getAsJsonObject().getAsJsonArray("tradeItems")) {
                    codes.add(item.getAsJsonObject().get("brokerCode").getAsString());
                }
                java.util.Collections.rotate(codes, (int) (tick % Math.max(1, codes.size())));
                levels.add(level.getAsJsonObject().get("level").getAsInt() + ":" + String.join(",", codes));
            }
            fields.add(String.join(";", levels));
        }
        return String.join("|", fields);
    }

    private static double number(JsonObject stock, String key, double fallback) {
        return stock.has(key) && stock.get(key).isJsonPrimitive() ? stock.get(key).getAsDouble() : fallback;
    }

    private static double round(double value) {
        return Math.round(value * 1000) / 1000.0;
    }

    /**
     * One app's connection and what it subscribed to (endpoint to symbols).
     */
    private final class Connection {
        private final Socket socket;
        private final Writer writer;
        private final Map<String, List<String>> subscriptions = new LinkedHashMap<>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void read() {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        handle(JsonParser.parseString(line).getAsJsonObject());
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the app went away or sent what isn't a frame: the connection ends
            } finally {
                close();
                synchronized (connections) {
                    connections.remove(this);
                }
            }
        }

        private void handle(JsonObject frame) {
            if (!"REQUEST".equals(frame.get("type").getAsString())) {
                return; // a pong needs no answer
            }
            String endpoint = frame.get("endpoint").getAsString();
            JsonObject body = JsonParser.parseString(frame.get("body").getAsString()).getAsJsonObject();
            List<String> symbols = symbolsIn.apply(body.get("symbol").getAsString());
            JsonObject answer = new JsonObject();
            List<String> unknown = new ArrayList<>();
            for (String symbol : symbols) {
                if (quotes.apply(symbol) == null) {
                    unknown.add(symbol);
                }
            }
            boolean subscribe = !body.has("subscribe") || body.get("subscribe").getAsBoolean();
            if (subscribe && !unknown.isEmpty()) {
                answer.addProperty("error_code", "400101");
                answer.addProperty("error_description", "stock not found: " + String.join(",", unknown));
            } else if (!"QUOTE".equals(endpoint) && !"PANKOU".equals(endpoint)) {
                answer.addProperty("error_code", "400102");
                answer.addProperty("error_description", "no such subscription: " + endpoint);
            } else {
                synchronized (subscriptions) {
                    List<String> current = subscriptions.computeIfAbsent(endpoint, k -> new ArrayList<>());
                    current.removeAll(symbols);
                    if (subscribe) {
                        current.addAll(symbols);
                    }
                }
                answer.addProperty("ping_interval", PING_INTERVAL_MS);
            }
            JsonObject response = new JsonObject();
            response.addProperty("type", "RESPONSE");
            response.add("id", frame.get("id"));
            response.addProperty("endpoint", endpoint);
            response.addProperty("body", answer.toString());
            send(response);
            if (subscribe && answer.has("ping_interval")) {
                long tick;
                synchronized (PushStandIn.this) {
                    tick = ticks;
                }
                push(endpoint, symbols, tick);
            }
        }

        void pushAll(long tick) {
            Map<String, List<String>> copy = new LinkedHashMap<>();
            synchronized (subscriptions) {
                for (Map.Entry<String, List<String>> entry : subscriptions.entrySet()) {
                    copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
            }
            for (Map.Entry<String, List<String>> entry : copy.entrySet()) {
                push(entry.getKey(), entry.getValue(), tick);
            }
        }

        private void push(String endpoint, List<String> symbols, long tick) {
            for (String symbol : symbols) {
                JsonObject stock = quotes.apply(symbol);
                if (stock == null) {
                    continue;
                }
                pushFrame(endpoint, "QUOTE".equals(endpoint) ? quoteFields(stock, tick) : pankouFields(stock, tick));
                JsonObject queues = "PANKOU".equals(endpoint) ? brokers.apply(symbol) : null;
                if (queues != null) {
                    pushFrame("BROKER_QUEUE", brokerQueueFields(queues, tick));
                }
            }
        }

        private void pushFrame(String endpoint, String fields) {
            JsonObject data = new JsonObject();
            data.addProperty("data", fields);
            JsonObject frame = new JsonObject();
            frame.addProperty("type", "RESPONSE");
            frame.addProperty("endpoint", endpoint);
            frame.addProperty("body", data.toString());
            send(frame);
        }

        void send(JsonObject frame) {
            synchronized (writer) {
                try {
                    writer.write(frame.toString());
                    writer.write('\n');
                    writer.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}
