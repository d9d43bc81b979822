// Backend stand-in: a plain replacement for the app's server, on the JDK's HTTP server at a loopback port.
package com.sollenex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sollenex.android.base.EnvironmentManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves every endpoint that the app's API facade calls from the collections of a small seed
 * file (stubs/server/seed.json). Each route names its collection and the shape of its answer.
 * GET keeps the items whose fields equal the request's parameters and pages them ("page" from 1,
 * "count"/"size"/"page_size"/"limit"; "max_id" and "since_id" on ids; a route's "group_by" pages
 * arrays of the items that share that field); POST stores the parameters
 * as a new item, or removes the matching items for a route marked "remove", for the rest of the
 * run (a POST route of shape "array" answers the stored item in a list, with its id also under
 * the route's "id_field"; a route's "each" stores one item per value of a list parameter). A
 * route's "refuse" rules answer matching requests with an error. A
 * route's "ignore" names parameters that don't filter its items. A
 * route's "fields" names the item field that a parameter of another name filters. A
 * route's "in_order" answers items asked for by a list of values in the list's order. A
 * route's "sort" orders the items by the field and direction that two parameters name. A
 * route's "time" pages on a time field (timePage). A
 * route's "match" names text parameters (a search's keyword) and the fields that must
 * contain them, ignoring case. A route's "list_field" and "with" name a page's array and the fields beside it; "within" names a
 * parameter that lists symbols, and keeps the items whose symbol it holds. A route's "known" names the parameter whose symbol must be a
 * seeded stock; a route's "empty" is the answer where no item matches; a route's "like" answers a
 * seeded stock without rows with those of a like stock of its market. A route's "any" names a
 * parameter's value that stands for every value; "mine" keeps (and a "remove" removes) the
 * signed-in user's items ("mine_only": none without one); "also" looks an item up in other
 * lists where its own has none; "flag"
 * marks items that the user has a row for (a favourite, a like, a followed author); "rank" lists
 * a market's stocks from their quotes; "signed_in" refuses a write without a signed-in user;
 * "as_user" stores the user as a listed row, "tally" counts what was stored on the item it names;
 * "talk" answers a reply's talk; "owner"
 * and "author" store that user on what a POST stores; "required" parameters select nothing when
 * absent; "joins" answers another list (a user's favourites) for a parameter's value, "through"
 * always (the users whom a user follows); "echo" puts
 * request parameters into the empty answer; "follow" keeps followed stocks by group. The shapes
 * "kline", "time_sharing", "search", "follow_info", "account_info" and "fee" are computed from
 * the request (see their methods). "/push_server" names the
 * quote push stand-in's address (PushStandIn); "/upload_photo" stores a photo that "/photos/" then
 * serves. Sign-in ("/login", then "/account/session" for the device's session token that it named)
 * hands out a token for a known user and refuses others; a token that the seed lists
 * as expired, or one never handed out, gets the server's token error codes.
 */
public final class BackendStandIn {

    private static final Set<String> PAGING = new HashSet<>(java.util.Arrays.asList(
            "page", "count", "size", "page_size", "limit", "max_id", "since_id"));
    /** Parameters that list symbols, joined with nothing or anything between them. */
    private static final Set<String> SYMBOL_LISTS = new HashSet<>(java.util.Arrays.asList(
            "symbols", "symbol_batch", "sub_list"));
    private static BackendStandIn running;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject collections;
    private final JsonObject routes;
    private final JsonObject accounts;
    private final Set<String> expiredTokens = new HashSet<>();
    private final Map<String, JsonObject> issuedTokens = new LinkedHashMap<>();
    private final Map<String, JsonObject> verifiedSessions = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new LinkedHashMap<>();
    private final HttpServer server;
    private final PushStandIn push;
    private long nextId = 900000;
    /** The signed-in user of the request being answered, 0 for none. */
    private long requester;

    private BackendStandIn(JsonObject seed) throws IOException {
        this.collections = seed.getAsJsonObject("collections");
        this.routes = seed.getAsJsonObject("routes");
        this.accounts = seed.getAsJsonObject("accounts");
        for (JsonElement token : seed.getAsJsonArray("expired_tokens")) {
            expiredTokens.add(token.getAsString());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        push = new PushStandIn(symbol -> {
            synchronized (this) {
                JsonObject stock = stockOf(symbol);
                return stock == null ? null : stock.deepCopy();
            }
        }, symbol -> {
            synchronized (this) {
                List<JsonObject> queues = filter("brokers", collection("brokers"), java.util.Collections.singletonMap("symbol", symbol));
                return queues.isEmpty() ? null : queues.get(0).deepCopy();
            }
        }, this::symbolsIn);
    }

    /**
     * Starts the stand-in once for this run (later calls return the same one), with the seed file
     * found in stubs/server/ from the working directory or one of its parents.
     */
    public static synchronized BackendStandIn start() throws IOException {
        if (running == null) {
            running = new BackendStandIn(readSeed());
        }
        return running;
    }

    private static JsonObject readSeed() throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile().toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static File seedFile() throws IOException {
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File seed = new File(dir, "stubs/server/seed.json");
            if (seed.isFile()) {
                return seed;
            }
            dir = dir.getParentFile();
        }
        throw new IOException("stubs/server/seed.json not found from " + new File("").getAbsolutePath());
    }

    /**
     * The address to give the app as its environment.
     */
    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /**
     * Makes the stand-in the app's server through the app's own environment setting (saved in
     * the preferences that the app's start reads, and applied to the running client).
     */
    public void useAsEnvironment() {
        EnvironmentManager.getInstance().setEnvironment(getBaseUrl());
    }

    /**
     * Stops without holding this stand-in's lock: a request still being handled needs it to end,
     * and the server's stop waits for that request.
     */
    public void stop() {
        server.stop(0);
        push.stop();
        synchronized (BackendStandIn.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            // A file upload (multipart) is stored by its query parameters alone.
            if ("POST".equals(exchange.getRequestMethod())
                    && !String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
                params.putAll(parseQuery(readBody(exchange.getRequestBody())));
            }
            JsonElement answer;
            synchronized (this) {
                JsonObject tokenError = checkToken(exchange, path);
                if (tokenError != null) {
                    send(exchange, 400, tokenError);
                    return;
                }
                if ("/login".equals(path)) {
                    JsonObject login = login(params);
                    send(exchange, login.has("error_code") ? 400 : 200, login);
                    return;
                }
                if ("/upload_photo".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 200, upload(params));
                    return;
                }
                if (path.startsWith("/photos/")) {
                    sendPhoto(exchange, path.substring("/photos/".length()));
                    return;
                }
                if ("/push_server".equals(path)) {
                    // Where the app's message service finds the quote push stand-in.
                    send(exchange, 200, push.address());
                    return;
                }
                if ("/account/session".equals(path)) {
                    JsonObject login = verifiedSessions.remove(String.valueOf(params.get("session_token")));
                    send(exchange, login == null ? 400 : 200,
                            login == null ? error("20083", "this session is not signed in", path) : login);
                    return;
                }
                JsonObject route = routes.getAsJsonObject(path);
                if (route == null) {
                    send(exchange, 404, error("404", "no such endpoint: " + path, path));
                    return;
                }
                if (route.has("error_code")) {
                    send(exchange, 400, error(route.get("error_code").getAsString(),
                            route.get("error_description").getAsString(), path));
                    return;
                }
                if (route.has("signed_in") && requester == 0) {
                    // A write that needs a user, sent without one: the sign-in error, nothing stored.
                    JsonObject rule = route.getAsJsonObject("signed_in");
                    send(exchange, 400, error(rule.get("error_code").getAsString(), rule.get("error_description").getAsString(), path));
                    return;
                }
                JsonObject refusal = refusal(route, params, path);
                if (refusal != null) {
                    send(exchange, 400, refusal);
                    return;
                }
                JsonObject unknown = unknownStock(route, params, path);
                if (unknown != null) {
                    send(exchange, 400, unknown);
                    return;
                }
                JsonObject missing = "GET".equals(exchange.getRequestMethod()) || route.has("read") ? missing(route, params, path) : null;
                if (missing != null) {
                    send(exchange, 400, missing);
                    return;
                }
                if (route.has("delay_ms")) {
                    // The network's latency, for screens that lay out their pages before the answer.
                    try {
                        Thread.sleep(route.get("delay_ms").getAsLong());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if ("file".equals(route.get("shape").getAsString())) {
                    // A file to download: the item named as the path ends, sent as it is
                    // (its "body", or the bytes of its "file" beside the seed).
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    for (JsonElement item : collection(route.get("collection").getAsString())) {
                        JsonObject file = item.getAsJsonObject();
                        if (name.equals(file.get("name").getAsString())) {
                            byte[] body = file.has("file")
                                    ? Files.readAllBytes(new File(seedFile().getParentFile(), file.get("file").getAsString()).toPath())
                                    : file.get("body").getAsString().getBytes(StandardCharsets.ISO_8859_1);
                            exchange.getResponseHeaders().set("Content-Type", file.get("content_type").getAsString());
                            exchange.sendResponseHeaders(200, body.length);
                            try (OutputStream out = exchange.getResponseBody()) {
                                out.write(body);
                            }
                            return;
                        }
                    }
                    send(exchange, 404, error("404", "no such file: " + path, path));
                    return;
                }
                // A route with "read" answers a POST from its collection as a GET would.
                answer = "POST".equals(exchange.getRequestMethod()) && !route.has("read") ? post(route, params) : get(route, params);
                if (route.has("envelope")) {
                    JsonObject wrapped = new JsonObject();
                    wrapped.add(route.get("envelope").getAsString(), answer);
                    wrapped.addProperty("error_code", 0);
                    answer = wrapped;
                }
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            send(exchange, 500, error("500", String.valueOf(e), exchange.getRequestURI().getPath()));
        }
    }

    /**
     * Stores an uploaded photo (its bytes in Base64 under "image", its name under "file_name") and
     * answers where it is: the folder's "url" and the stored "filename", which the app joins as
     * url/filename (a "!..." suffix names a size and is left out when the photo is served).
     */
    private JsonObject upload(Map<String, String> params) {
        String name = params.get("file_name");
        String filename = (nextId++) + "_" + (name == null || name.isEmpty() ? "photo.jpg" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        String image = params.get("image");
        photos.put(filename, image == null ? new byte[0] : java.util.Base64.getDecoder().decode(image));
        JsonObject answer = new JsonObject();
        answer.addProperty("url", getBaseUrl() + "/photos");
        answer.addProperty("filename", filename);
        return answer;
    }

    private void sendPhoto(HttpExchange exchange, String name) throws IOException {
        int size = name.indexOf('!');
        byte[] photo = photos.get(size < 0 ? name : name.substring(0, size));
        if (photo == null) {
            send(exchange, 404, error("404", "no such photo: " + name, exchange.getRequestURI().getPath()));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, photo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(photo);
        }
    }

    /**
     * A token that the seed lists as expired answers 400012; one that was never handed out (and is
     * not a seed account's) answers 400016. Requests without a token pass. A known token names the
     * request's user (requester).
     */
    private JsonObject checkToken(HttpExchange exchange, String path) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && "xq_a_token".equals(pair[0])) {
                    token = pair[1];
                }
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            token = auth.substring("Bearer ".length());
        }
        requester = 0;
        if (token == null || token.isEmpty() || "null".equals(token)) {
            return null;
        }
        if (expiredTokens.contains(token)) {
            return error("400012", "token expired", path);
        }
        requester = issuedTokens.containsKey(token) ? issuedTokens.get(token).get("uid").getAsLong() : seedUid(token);
        return requester == 0 ? error("400016", "token invalid", path) : null;
    }

    /**
     * The seed account's user whose token this is, 0 for none.
     */
    private long seedUid(String token) {
        for (Map.Entry<String, JsonElement> account : accounts.entrySet()) {
            JsonElement seedToken = account.getValue().getAsJsonObject().get("access_token");
            if (seedToken != null && token.equals(seedToken.getAsString())) {
                return account.getValue().getAsJsonObject().get("uid").getAsLong();
            }
        }
        return 0;
    }

    private JsonObject login(Map<String, String> params) {
        String username = params.get("username");
        JsonObject account = username == null ? null : accounts.getAsJsonObject(username);
        if (account == null || !account.get("password").getAsString().equals(params.get("password"))) {
            return error("20082", "wrong user name or password", "/login");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject user = findById("users", account.get("uid").getAsLong());
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("access_token", token);
        answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.addProperty("uid", account.get("uid").getAsLong());
        answer.addProperty("expires_in", 3600 * 24 * 30);
        answer.add("user", user == null ? new JsonObject() : user);
        issuedTokens.put(token, answer);
        if (params.get("session_token") != null) {
            verifiedSessions.put(params.get("session_token"), answer);
        }
        return answer;
    }

    private JsonObject findById(String collection, long id) {
        for (JsonElement item : collection(collection)) {
            JsonElement itemId = item.getAsJsonObject().get("id");
            if (itemId != null && itemId.getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The item of that id in the first of the collections that holds it, null for none. */
    private JsonObject findIn(JsonArray names, long id) {
        for (JsonElement name : names) {
            JsonObject found = id > 0 ? findById(name.getAsString(), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A route's "tally" ({"param": p, "field": f, "collections": [...]}): the item that p names,
     * in each collection that lists it (a comment by its status and by its sort), counts under f
     * what was stored for it (a status's or a comment's likes), by the rows stored or removed.
     */
    private void tally(JsonObject route, Map<String, String> params, int stored) {
        if (!route.has("tally")) {
            return;
        }
        JsonObject tally = route.getAsJsonObject("tally");
        String field = tally.get("field").getAsString();
        long id = longParam(params, tally.get("param").getAsString());
        for (JsonElement name : tally.getAsJsonArray("collections")) {
            JsonObject counted = id > 0 ? findById(name.getAsString(), id) : null;
            if (counted != null) {
                counted.addProperty(field, Math.max(0, (counted.has(field) ? counted.get(field).getAsInt() : 0) + stored));
            }
        }
    }

    /**
     * A route's "talk" ({"param": p, "when": {...}, "up": f, "collections": [...]}): for a request
     * whose parameters equal "when", the talk of the reply that p names: the comments that it
     * answers, up their f (the answered comment's id), then the reply, oldest first. Null where p
     * names no reply: a comment's own thread is answered as stored.
     */
    private List<JsonObject> talk(JsonObject talk, Map<String, String> params) {
        for (Map.Entry<String, JsonElement> when : talk.getAsJsonObject("when").entrySet()) {
            if (!when.getValue().getAsString().equals(params.get(when.getKey()))) {
                return null;
            }
        }
        JsonArray names = talk.getAsJsonArray("collections");
        String up = talk.get("up").getAsString();
        List<JsonObject> chain = new ArrayList<>();
        for (JsonObject comment = findIn(names, longParam(params, talk.get("param").getAsString()));
             comment != null && !chain.contains(comment);
             comment = comment.has(up) ? findIn(names, comment.get(up).getAsLong()) : null) {
            chain.add(0, comment);
        }
        return chain.size() > 1 ? chain : null;
    }

    private JsonArray collection(String name) {
        JsonArray items = collections.getAsJsonArray(name);
        if (items == null) {
            items = new JsonArray();
            collections.add(name, items);
        }
        return items;
    }

    private JsonElement get(JsonObject route, Map<String, String> params) {
        String name = route.get("collection").getAsString();
        Map<String, String> filters = new LinkedHashMap<>(params);
        if (route.has("ignore")) {
            // Parameters that choose the list rather than filter its items.
            for (JsonElement ignored : route.getAsJsonArray("ignore")) {
                filters.remove(ignored.getAsString());
            }
        }
        if (route.has("any")) {
            // A value that stands for every value of its parameter ("type=-1", "source=all").
            for (Map.Entry<String, JsonElement> any : route.getAsJsonObject("any").entrySet()) {
                if (any.getValue().getAsString().equals(filters.get(any.getKey()))) {
                    filters.remove(any.getKey());
                }
            }
        }
        if (route.has("fields")) {
            // Parameters named otherwise than the items' fields they filter.
            for (Map.Entry<String, JsonElement> field : route.getAsJsonObject("fields").entrySet()) {
                String value = filters.remove(field.getKey());
                if (value != null) {
                    filters.put(field.getValue().getAsString(), value);
                }
            }
        }
        if (route.has("through") || route.has("joins") && route.getAsJsonObject("joins").has(String.valueOf(params.get(route.get("join_param").getAsString())))) {
            // A list of another kind (a user's favourites, whom a user follows): the items whose ids
            // the joined collection's rows of the user (the request's user_id or the join's
            // "param", else the signed-in user) name.
            JsonObject join = route.has("through") ? route.getAsJsonObject("through")
                    : route.getAsJsonObject("joins").getAsJsonObject(params.get(route.get("join_param").getAsString()));
            String userParam = join.has("param") ? join.get("param").getAsString() : "user_id";
            long user = longParam(params, userParam) > 0 ? longParam(params, userParam) : requester;
            Set<String> ids = new HashSet<>();
            for (JsonElement row : collection(join.get("collection").getAsString())) {
                JsonElement by = row.getAsJsonObject().get(join.get("by").getAsString());
                JsonElement key = row.getAsJsonObject().get(join.get("key").getAsString());
                if (by != null && key != null && by.getAsLong() == user) {
                    ids.add(key.getAsString());
                }
            }
            filters.clear();
            filters.put("ids", ids.isEmpty() ? "-" : String.join(",", ids));
        }
        if (route.has("required")) {
            // Without these parameters a request selects nothing (no ids, no users).
            for (JsonElement required : route.getAsJsonArray("required")) {
                if (!filters.containsKey(required.getAsString()) || filters.get(required.getAsString()).isEmpty()) {
                    filters.put(required.getAsString(), "-");
                }
            }
        }
        List<JsonObject> matches = route.has("rank") && route.getAsJsonObject("rank").getAsJsonObject("markets")
                .has(String.valueOf(params.get(route.getAsJsonObject("rank").get("market").getAsString())))
                ? rank(route.getAsJsonObject("rank"), params) : filter(name, collection(name), filters);
        List<JsonObject> talk = route.has("talk") ? talk(route.getAsJsonObject("talk"), params) : null;
        if (talk != null) {
            matches = talk;
        }
        if (matches.isEmpty() && route.has("also")) {
            // Other lists whose rows are of the same kind (a topic's statuses are statuses too).
            for (JsonElement other : route.getAsJsonArray("also")) {
                if (matches.isEmpty()) {
                    matches = filter(name, collection(other.getAsString()), filters);
                }
            }
        }
        if (route.has("flag")) {
            // One flag or a list of them (a status's favourite, its like, its author's follow).
            JsonArray flags = route.get("flag").isJsonArray() ? route.getAsJsonArray("flag") : new JsonArray();
            if (flags.size() == 0) {
                flags.add(route.get("flag"));
            }
            for (JsonElement flag : flags) {
                matches = flagged(flag.getAsJsonObject(), matches);
            }
        }
        if (route.has("mine") && (requester > 0 || route.has("mine_only"))) {
            // The signed-in user's own items (their stocks, their favourites).
            String field = route.get("mine").getAsString();
            matches.removeIf(item -> requester == 0 || !item.has(field) || item.get(field).getAsLong() != requester);
        }
        if (route.has("time")) {
            matches = timePage(route.getAsJsonObject("time"), matches, params);
        }
        if (route.has("range")) {
            // {"field": f, "from": p, "to": q}: the items whose time f lies between p and q, newest first;
            // with "on_day", each item's time of day is placed on p's day in Beijing time first.
            JsonObject range = route.getAsJsonObject("range");
            String field = range.get("field").getAsString();
            long from = longParam(params, range.get("from").getAsString());
            if (range.has("on_day") && from > 0) {
                java.time.LocalDate day = java.time.Instant.ofEpochMilli(from).atZone(MARKET_ZONE).toLocalDate();
                List<JsonObject> placed = new ArrayList<>();
                for (JsonObject item : matches) {
                    JsonObject copy = item.deepCopy();
                    copy.addProperty(field, java.time.Instant.ofEpochMilli(item.get(field).getAsLong()).atZone(MARKET_ZONE)
                            .with(day).toInstant().toEpochMilli());
                    placed.add(copy);
                }
                matches = placed;
            }
            long to = longParam(params, range.get("to").getAsString()) > 0 ? longParam(params, range.get("to").getAsString()) : Long.MAX_VALUE;
            matches.removeIf(item -> item.get(field).getAsLong() < from || item.get(field).getAsLong() > to);
            matches.sort((a, b) -> Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong()));
        }
        if (matches.isEmpty() && route.has("like")) {
            matches = likeStock(route, name, filters);
        }
        if (route.has("match")) {
            matches.removeIf(item -> !containsText(route.getAsJsonObject("match"), item, params));
        }
        String within = route.has("within") ? params.get(route.get("within").getAsString()) : null;
        if (within != null && !within.isEmpty()) {
            matches.removeIf(item -> !item.has("symbol") || !listsSymbol(within, item.get("symbol")));
        }
        if (route.has("sort")) {
            sort(name, matches, route.getAsJsonObject("sort"), params);
        }
        if (route.has("rank") && route.getAsJsonObject("rank").has("limit")) {
            int limit = intParam(params, matches.size(), route.getAsJsonObject("rank").get("limit").getAsString());
            matches = new ArrayList<>(matches.subList(0, Math.min(limit, matches.size())));
        }
        if (route.has("in_order")) {
            // Items asked for by a list of values come in the list's order.
            String field = route.get("in_order").getAsString();
            List<String> wanted = java.util.Arrays.asList(String.valueOf(filters.get(field)).split(","));
            matches.sort(java.util.Comparator.comparingInt(item -> wanted.indexOf(item.get(field).getAsString())));
        }
        String shape = route.get("shape").getAsString();
        switch (shape) {
            case "paged": {
                // A route may name the parameter that carries its page size ("count_param").
                int size = route.has("count_param")
                        ? intParam(params, 20, route.get("count_param").getAsString())
                        : intParam(params, 20, "count", "size", "page_size", "limit");
                int page = Math.max(1, intParam(params, 1, "page"));
                List<JsonElement> rows = route.has("group_by")
                        ? group(matches, route.get("group_by").getAsString()) : new ArrayList<JsonElement>(matches);
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
                    list.add(rows.get(i));
                }
                JsonObject answer = new JsonObject();
                answer.add(route.has("list_field") ? route.get("list_field").getAsString() : "list", list);
                if (route.has("with")) {
                    // Fields that the page carries beside its items (its trading day).
                    for (Map.Entry<String, JsonElement> entry : route.getAsJsonObject("with").entrySet()) {
                        answer.add(entry.getKey(), entry.getValue().deepCopy());
                    }
                }
                answer.addProperty("count", rows.size());
                answer.addProperty("page", page);
                answer.addProperty("maxPage", Math.max(1, (rows.size() + size - 1) / size));
                return answer;
            }
            case "array": {
                JsonArray list = new JsonArray();
                matches.forEach(list::add);
                return list;
            }
            case "map": {
                JsonObject map = new JsonObject();
                for (JsonObject item : matches) {
                    map.add(item.get("symbol").getAsString(), item);
                }
                return map;
            }
            case "bool":
                return new JsonPrimitive(!matches.isEmpty());
            case "value":
                return matches.isEmpty() ? new JsonPrimitive("") : matches.get(0).get("value");
            case "result":
                return result(matches.size());
            case "follow_info": {
                // Whether the signed-in user follows the stock, and how many users do.
                Set<Long> users = new HashSet<>();
                matches.forEach(item -> users.add(item.get("userId").getAsLong()));
                JsonObject info = new JsonObject();
                info.addProperty("isFollowing", users.contains(requester));
                info.addProperty("followCount", users.size());
                return info;
            }
            case "fee": {
                // An order's fee: its price times its quantity at the broker's rate.
                JsonObject fee = new JsonObject();
                fee.addProperty("tid", params.get("tid"));
                double amount = matches.isEmpty() ? 0 : matches.get(0).get("rate").getAsDouble()
                        * doubleParam(params, "price") * doubleParam(params, "quantity");
                fee.addProperty("calculateAmount", Math.round(amount * 100) / 100.0);
                return fee;
            }
            case "trade_days":
                return tradeDays(matches, params);
            case "kline":
                return kline(matches, params);
            case "search":
                return search(route, params);
            case "account_info": {
                // The account's info with the name of each of its bindings under the field that
                // the route's "bindings" names for its type; an unbound type has none.
                JsonObject info = matches.isEmpty() ? new JsonObject() : matches.get(0).deepCopy();
                JsonObject names = route.getAsJsonObject("bindings");
                for (Map.Entry<String, JsonElement> type : names.entrySet()) {
                    info.remove(type.getValue().getAsString());
                }
                for (JsonElement element : collection(route.get("binding_collection").getAsString())) {
                    JsonObject binding = element.getAsJsonObject();
                    if (binding.get("uid").getAsString().equals(params.get("uid")) && names.has(binding.get("type").getAsString())) {
                        info.add(names.get(binding.get("type").getAsString()).getAsString(),
                                binding.has("name") ? binding.get("name") : binding.get("thirdUid"));
                    }
                }
                return info;
            }
            case "time_sharing":
                return timeSharing(matches, params);
            case "months":
                return months(matches, route.get("month_of").getAsString(), params.get("cur"));
            case "live":
                return live(matches, params);
            case "quote": {
                // A quote as the v5 quote reader takes it: the stock under "quote", its market beside.
                JsonObject answer = new JsonObject();
                answer.add("quote", matches.isEmpty() ? new JsonObject() : matches.get(0));
                if (!matches.isEmpty() && matches.get(0).has("market")) {
                    answer.add("market", matches.get(0).get("market"));
                }
                answer.add("tags", !matches.isEmpty() && matches.get(0).has("tags") ? matches.get(0).get("tags") : new JsonArray());
                return answer;
            }
            default:
                // A route's "empty" is the empty form of the shape its callers read.
                if (matches.isEmpty()) {
                    // Any JSON value: an object mostly, a null where the reader takes null for none.
                    JsonElement empty = route.has("empty") ? route.get("empty").deepCopy() : new JsonObject();
                    if (route.has("echo")) {
                        // Fields that the empty answer takes from the request (the day asked for).
                        for (Map.Entry<String, JsonElement> echo : route.getAsJsonObject("echo").entrySet()) {
                            if (params.containsKey(echo.getValue().getAsString())) {
                                empty.getAsJsonObject().add(echo.getKey(), valueOf(params.get(echo.getValue().getAsString())));
                            }
                        }
                    }
                    return empty;
                }
                return matches.get(0);
        }
    }

    /**
     * A route's "rank" ({"market": p, "rows": r, "markets": {m: {"types", "prefix", "tag",
     * "symbols"}}, "limit": q}): the seeded stocks of the market that p names (of one of its types,
     * symbols that begin with its prefix, stocks that carry its tag, or the symbols listed), each
     * a row of r for its symbol overlaid with its quote: price, change, volume, amount, turnover,
     * market value and the day's amplitude. The route's "sort" then orders them; q caps the count.
     */
    private List<JsonObject> rank(JsonObject rank, Map<String, String> params) {
        JsonObject market = rank.getAsJsonObject("markets").getAsJsonObject(params.get(rank.get("market").getAsString()));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : collection("stocks")) {
            JsonObject stock = element.getAsJsonObject();
            String symbol = stock.get("symbol").getAsString();
            boolean member = market.has("types") && market.getAsJsonArray("types").contains(stock.get("type"))
                    || market.has("prefix") && symbol.startsWith(market.get("prefix").getAsString())
                    || market.has("symbols") && market.getAsJsonArray("symbols").contains(stock.get("symbol"));
            for (JsonElement tag : stock.has("tags") && market.has("tag") ? stock.getAsJsonArray("tags") : new JsonArray()) {
                member |= market.get("tag").equals(tag.getAsJsonObject().get("description"));
            }
            if (!member) {
                continue;
            }
            List<JsonObject> own = filter("stocks", collection(rank.get("rows").getAsString()), java.util.Collections.singletonMap("symbol", symbol));
            JsonObject row = own.isEmpty() ? new JsonObject() : own.get(0).deepCopy();
            for (String field : new String[]{"symbol", "name", "current", "percent", "chg", "volume", "amount"}) {
                row.add(field, stock.get(field));
            }
            row.addProperty("type", stock.get("type").getAsString());
            row.add("turnover_rate", stock.has("turnoverRate") ? stock.get("turnoverRate") : row.get("turnover_rate"));
            row.add("market_capital", stock.has("marketCapital") ? stock.get("marketCapital") : row.get("market_capital"));
            if (stock.has("high") && stock.has("low") && stock.has("last_close")) {
                double amplitude = (stock.get("high").getAsDouble() - stock.get("low").getAsDouble()) / stock.get("last_close").getAsDouble() * 100;
                row.addProperty("amplitude", Math.round(amplitude * 100) / 100.0);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * A route's "flag" ({"field": f, "collection": c, "key": k, "by": b}): copies of the items with
     * f telling whether c holds a row of the signed-in user (under b) that names the item's id
     * under k (whether the user has made a status a favourite); with "of", the item's object of
     * that name takes f by its own id (whether the user follows a status's author).
     */
    private List<JsonObject> flagged(JsonObject flag, List<JsonObject> items) {
        Set<String> named = new HashSet<>();
        for (JsonElement row : collection(flag.get("collection").getAsString())) {
            JsonElement by = row.getAsJsonObject().get(flag.get("by").getAsString());
            JsonElement key = row.getAsJsonObject().get(flag.get("key").getAsString());
            if (by != null && key != null && by.getAsLong() == requester && requester > 0) {
                named.add(key.getAsString());
            }
        }
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject item : items) {
            JsonObject copy = item.deepCopy();
            JsonElement of = flag.has("of") ? copy.get(flag.get("of").getAsString()) : copy;
            if (of != null && of.isJsonObject()) {
                JsonObject flagged = of.getAsJsonObject();
                flagged.addProperty(flag.get("field").getAsString(), flagged.has("id") && named.contains(flagged.get("id").getAsString()));
            }
            copies.add(copy);
        }
        return copies;
    }

    /**
     * The live room's messages: "happy_msg" the highlighted ones (kind "happy") after
     * "max_id"; "tran_msg" the others after "tran_last_id", the first "page" of them, or the
     * latest ones when it is -1 (a first load); with "id" (a history page) the latest "type" of them before it.
     */
    private static JsonObject live(List<JsonObject> items, Map<String, String> params) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        long before = longParam(params, "id");
        long after = longParam(params, "tran_last_id");
        long happyAfter = longParam(params, "max_id");
        JsonArray happy = new JsonArray();
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject item : sorted) {
            long id = item.get("id").getAsLong();
            if (item.has("kind") && "happy".equals(item.get("kind").getAsString())) {
                if (id > happyAfter) {
                    happy.add(item);
                }
            } else if (before > 0 ? id < before : id > after) {
                notes.add(item);
            }
        }
        int count = before > 0 ? intParam(params, 30, "type") : intParam(params, 30, "page");
        boolean latest = before > 0 || after <= 0;
        int from = latest ? Math.max(0, notes.size() - count) : 0;
        int to = latest ? notes.size() : Math.min(count, notes.size());
        JsonArray tran = new JsonArray();
        notes.subList(from, to).forEach(tran::add);
        JsonObject answer = new JsonObject();
        answer.add("tran_msg", tran);
        answer.add("happy_msg", happy);
        return answer;
    }

    /**
     * Records by month: {"open_date": the earliest month, "data_info": {"yyyy-MM":
     * [items]}}, the month being the start of each item's field; "cur" keeps that month alone. An
     * item without that field is an account's record as a whole, answered beside them as it stands.
     */
    private static JsonObject months(List<JsonObject> items, String field, String cur) {
        JsonObject answer = new JsonObject();
        JsonObject info = new JsonObject();
        String first = null;
        for (JsonObject item : items) {
            if (!item.has(field)) {
                for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
                    answer.add(entry.getKey(), entry.getValue().deepCopy());
                }
                continue;
            }
            String month = item.has(field) ? item.get(field).getAsString() : "";
            if (month.length() < 7) {
                continue;
            }
            month = month.substring(0, 7);
            if (first == null || month.compareTo(first) < 0) {
                first = month;
            }
            if (cur != null && !cur.isEmpty() && !cur.equals(month)) {
                continue;
            }
            if (!info.has(month)) {
                info.add(month, new JsonArray());
            }
            info.getAsJsonArray(month).add(item);
        }
        if (first != null) {
            answer.addProperty("open_date", first);
        }
        answer.add("data_info", info);
        return answer;
    }

    /**
     * A search across collections: for the request's "type", the lists that the route's "types"
     * names, each holding the items of its "lists" entry ({"collection": c, "fields": [...]}) that
     * contain the "keyword" in one of those fields, paged by "page" and "page_size", with its
     * page and last page beside it (stockList's as stockMeta).
     */
    private JsonObject search(JsonObject route, Map<String, String> params) {
        String keyword = String.valueOf(params.get("keyword")).trim().toLowerCase();
        int size = intParam(params, 10, "page_size");
        int page = Math.max(1, intParam(params, 1, "page"));
        JsonObject answer = new JsonObject();
        int maxPage = 1;
        JsonArray names = route.getAsJsonObject("types").getAsJsonArray(String.valueOf(params.get("type")));
        for (JsonElement name : names == null ? new JsonArray() : names) {
            JsonObject list = route.getAsJsonObject("lists").getAsJsonObject(name.getAsString());
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : collection(list.get("collection").getAsString())) {
                for (JsonElement field : list.getAsJsonArray("fields")) {
                    JsonElement value = element.getAsJsonObject().get(field.getAsString());
                    if (!keyword.isEmpty() && value != null && value.isJsonPrimitive()
                            && value.getAsString().toLowerCase().contains(keyword)) {
                        found.add(element.getAsJsonObject());
                        break;
                    }
                }
            }
            JsonArray items = new JsonArray();
            found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)).forEach(items::add);
            answer.add(name.getAsString(), items);
            JsonObject meta = new JsonObject();
            meta.addProperty("page", page);
            meta.addProperty("maxPage", Math.max(1, (found.size() + size - 1) / size));
            answer.add(name.getAsString().replace("List", "Meta"), meta);
            maxPage = Math.max(maxPage, meta.get("maxPage").getAsInt());
        }
        answer.addProperty("page", page);
        answer.addProperty("maxPage", maxPage);
        return answer;
    }

    private static final java.time.ZoneId MARKET_ZONE = java.time.ZoneId.of("Asia/Shanghai");

    /**
     * A stock's K-lines for the request's "period", from its seeded rows: "day" and
     * "5m" as they are, week to year joined from the day's, the other minute periods joined from
     * the 5m's (1m split from them); then, with "begin", up to -count candles at or before it (a
     * count below zero) or the count after it.
     */
    private static JsonObject kline(List<JsonObject> rows, Map<String, String> params) {
        String period = params.containsKey("period") ? params.get("period") : "day";
        boolean minute = period.matches("\\d+m");
        JsonObject answer = new JsonObject();
        List<JsonObject> source = new ArrayList<>();
        for (JsonObject row : rows) {
            if ((minute ? "5m" : "day").equals(row.get("period").getAsString())) {
                answer.add("symbol", row.get("symbol"));
                row.getAsJsonArray("item").forEach(candle -> source.add(candle.getAsJsonObject()));
            }
        }
        List<JsonObject> candles;
        if ("1m".equals(period)) {
            candles = splitMinutes(source);
        } else if (minute) {
            int per = Math.max(1, Integer.parseInt(period.substring(0, period.length() - 1)) / 5);
            Map<java.time.LocalDate, Integer> seen = new LinkedHashMap<>();
            List<String> keys = new ArrayList<>();
            for (JsonObject candle : source) {
                // runs of per candles, each day on its own
                java.time.LocalDate day = marketDay(candle);
                keys.add(day + "/" + (seen.merge(day, 1, Integer::sum) - 1) / per);
            }
            candles = joinCandles(source, keys::get);
        } else {
            candles = joinCandles(source, index -> {
                java.time.LocalDate day = marketDay(source.get(index));
                switch (period) {
                    case "week":
                        return day.with(java.time.DayOfWeek.MONDAY).toString();
                    case "month":
                        return day.getYear() + "-" + day.getMonthValue();
                    case "quarter":
                        return day.getYear() + "Q" + (day.getMonthValue() + 2) / 3;
                    case "year":
                        return String.valueOf(day.getYear());
                    default:
                        return day.toString();
                }
            });
        }
        long begin = longParam(params, "begin");
        String countText = params.get("count");
        int count = countText != null && countText.matches("-?\\d{1,9}") ? Integer.parseInt(countText) : 0;
        if (begin > 0 && count != 0) {
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject candle : candles) {
                long time = candle.get("timestamp").getAsLong();
                if (count < 0 ? time <= begin : time > begin) {
                    page.add(candle);
                }
            }
            candles = count < 0 ? page.subList(Math.max(0, page.size() + count), page.size())
                    : page.subList(0, Math.min(count, page.size()));
        }
        answer.addProperty("period", period);
        JsonArray item = new JsonArray();
        candles.forEach(item::add);
        answer.add("item", item);
        return answer;
    }

    private static java.time.LocalDate marketDay(JsonObject candle) {
        return java.time.Instant.ofEpochMilli(candle.get("timestamp").getAsLong()).atZone(MARKET_ZONE).toLocalDate();
    }

    /**
     * Candles joined where the key of their index is the same: the first's time and open, the
     * last's close, the highest high and lowest low, the sums of volume and amount, and the change
     * from the close before.
     */
    private static List<JsonObject> joinCandles(List<JsonObject> source, java.util.function.IntFunction<String> key) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (int i = 0; i < source.size(); i++) {
            groups.computeIfAbsent(key.apply(i), k -> new ArrayList<>()).add(source.get(i));
        }
        List<JsonObject> candles = new ArrayList<>();
        Double lastClose = null;
        for (List<JsonObject> group : groups.values()) {
            JsonObject first = group.get(0);
            double close = group.get(group.size() - 1).get("close").getAsDouble();
            double high = Double.NEGATIVE_INFINITY;
            double low = Double.POSITIVE_INFINITY;
            long volume = 0;
            double amount = 0;
            for (JsonObject candle : group) {
                high = Math.max(high, candle.get("high").getAsDouble());
                low = Math.min(low, candle.get("low").getAsDouble());
                volume += candle.get("volume").getAsLong();
                amount += candle.get("amount").getAsDouble();
            }
            double before = lastClose != null ? lastClose : first.get("open").getAsDouble();
            JsonObject candle = new JsonObject();
            candle.add("timestamp", first.get("timestamp"));
            candle.add("open", first.get("open"));
            candle.addProperty("high", high);
            candle.addProperty("low", low);
            candle.addProperty("close", close);
            candle.addProperty("chg", Math.round((close - before) * 100) / 100.0);
            candle.addProperty("percent", before == 0 ? 0 : Math.round((close - before) / before * 10000) / 100.0);
            candle.addProperty("volume", volume);
            candle.addProperty("amount", Math.round(amount * 100) / 100.0);
            candles.add(candle);
            lastClose = close;
        }
        return candles;
    }

    /**
     * One-minute candles split from five-minute ones: five each, the price moving evenly from the
     * open to the close, the middle one reaching the high and the low.
     */
    private static List<JsonObject> splitMinutes(List<JsonObject> source) {
        List<JsonObject> candles = new ArrayList<>();
        for (JsonObject five : source) {
            double open = five.get("open").getAsDouble();
            double step = (five.get("close").getAsDouble() - open) / 5;
            for (int i = 0; i < 5; i++) {
                double from = Math.round((open + step * i) * 1000) / 1000.0;
                double to = Math.round((open + step * (i + 1)) * 1000) / 1000.0;
                JsonObject candle = new JsonObject();
                candle.addProperty("timestamp", five.get("timestamp").getAsLong() + i * 60000L);
                candle.addProperty("open", from);
                candle.addProperty("high", i == 2 ? five.get("high").getAsDouble() : Math.max(from, to));
                candle.addProperty("low", i == 2 ? five.get("low").getAsDouble() : Math.min(from, to));
                candle.addProperty("close", to);
                candle.addProperty("volume", five.get("volume").getAsLong() / 5);
                candle.addProperty("amount", Math.round(five.get("amount").getAsDouble() / 5 * 100) / 100.0);
                candles.add(candle);
            }
        }
        return candles;
    }

    /**
     * A stock's intraday points: "1d" as seeded; "5d" the four trading days before
     * it and the day itself, each earlier day the seeded one scaled to end where the next begins.
     */
    private static JsonObject timeSharing(List<JsonObject> rows, Map<String, String> params) {
        if (rows.isEmpty()) {
            return new JsonObject();
        }
        JsonObject day = rows.get(0);
        if (!"5d".equals(params.get("period"))) {
            return day;
        }
        JsonArray points = day.getAsJsonArray("items");
        double lastClose = day.get("lastClose").getAsDouble();
        double ratio = points.size() == 0 ? 1
                : points.get(points.size() - 1).getAsJsonObject().get("current").getAsDouble() / lastClose;
        JsonArray items = new JsonArray();
        for (int back = 4; back >= 0; back--) {
            double factor = Math.pow(ratio, -back);
            for (JsonElement element : points) {
                JsonObject point = element.getAsJsonObject().deepCopy();
                java.time.ZonedDateTime time = java.time.Instant.ofEpochMilli(point.get("timestamp").getAsLong()).atZone(MARKET_ZONE);
                for (int i = 0; i < back; i++) {
                    do {
                        time = time.minusDays(1);
                    } while (time.getDayOfWeek().getValue() > 5);
                }
                point.addProperty("timestamp", time.toInstant().toEpochMilli());
                for (String field : new String[]{"current", "avgPrice", "amount"}) {
                    if (point.has(field)) {
                        point.addProperty(field, Math.round(point.get(field).getAsDouble() * factor * 1000) / 1000.0);
                    }
                }
                items.add(point);
            }
        }
        JsonObject answer = day.deepCopy();
        answer.addProperty("period", "5d");
        answer.addProperty("lastClose", Math.round(lastClose * Math.pow(ratio, -4) * 1000) / 1000.0);
        answer.add("items", items);
        return answer;
    }

    /**
     * The trading calendar ({"dates": [...]}) between the request's "start" and "end" (epoch
     * milliseconds; the last 30 days without them): the start of each day that the market is
     * closed in Beijing time, the weekends and the seeded holidays (rows' "date", yyyy-MM-dd).
     */
    private static JsonObject tradeDays(List<JsonObject> holidays, Map<String, String> params) {
        Set<String> closed = new HashSet<>();
        holidays.forEach(holiday -> closed.add(holiday.get("date").getAsString()));
        java.time.ZoneId zone = java.time.ZoneId.of("Asia/Shanghai");
        long end = longParam(params, "end") > 0 ? longParam(params, "end") : System.currentTimeMillis();
        long start = longParam(params, "start") > 0 ? longParam(params, "start") : end - 30L * 24 * 3600 * 1000;
        JsonArray dates = new JsonArray();
        java.time.LocalDate day = java.time.Instant.ofEpochMilli(start).atZone(zone).toLocalDate();
        java.time.LocalDate last = java.time.Instant.ofEpochMilli(end).atZone(zone).toLocalDate();
        for (; !day.isAfter(last); day = day.plusDays(1)) {
            if (day.getDayOfWeek().getValue() > 5 || closed.contains(day.toString())) {
                dates.add(day.atStartOfDay(zone).toInstant().toEpochMilli());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("dates", dates);
        return answer;
    }

    /**
     * A route's "like" ({"CN": symbol, "HK": symbol, "US": symbol}) answers a seeded stock that has
     * no rows of its own with the rows of the like stock of its market: the symbol, code, name and
     * last close are the asked stock's, and prices are scaled by the two stocks' current prices.
     */
    private List<JsonObject> likeStock(JsonObject route, String name, Map<String, String> filters) {
        List<JsonObject> rows = new ArrayList<>();
        String param = route.has("known") ? route.get("known").getAsString() : "symbol";
        JsonObject stock = stockOf(filters.get(param));
        if (stock == null || !stock.has("market")) {
            return rows;
        }
        JsonElement likeSymbol = route.getAsJsonObject("like").get(
                stock.getAsJsonObject("market").get("region").getAsString());
        JsonObject like = likeSymbol == null ? null : stockOf(likeSymbol.getAsString());
        if (like == null) {
            return rows;
        }
        Map<String, String> likeFilters = new LinkedHashMap<>(filters);
        likeFilters.put(param, like.get("symbol").getAsString());
        double factor = stock.get("current").getAsDouble() / like.get("current").getAsDouble();
        for (JsonObject row : filter(name, collection(name), likeFilters)) {
            JsonObject own = scaled(row, like, stock, factor).getAsJsonObject();
            for (String close : new String[]{"lastClose", "last_close"}) {
                // The day's base is the asked stock's own close, as its quote says.
                if (own.has(close) && stock.has("last_close")) {
                    own.add(close, stock.get("last_close"));
                }
            }
            rows.add(own);
        }
        return rows;
    }

    private static final Set<String> PRICES = new HashSet<>(java.util.Arrays.asList("current", "avgPrice",
            "avg_price", "open", "high", "low", "close", "price", "lastClose", "last_close", "chg", "trans_price",
            "limit_up", "limit_down"));

    private static JsonElement scaled(JsonElement element, JsonObject like, JsonObject stock, double factor) {
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                out.add(scaled(item, like, stock, factor));
            }
            return out;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject out = new JsonObject();
        boolean same = like.get("symbol").equals(element.getAsJsonObject().get("symbol"));
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if (same && ("symbol".equals(key) || "code".equals(key) || "name".equals(key)) && stock.has(key)) {
                out.add(key, stock.get(key));
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                    && (PRICES.contains(key) || key.matches("[bs]p\\d+"))) {
                out.addProperty(key, Math.round(value.getAsDouble() * factor * 1000) / 1000.0);
            } else {
                out.add(key, scaled(value, like, stock, factor));
            }
        }
        return out;
    }

    /**
     * The symbols that a text names: each comma-separated part that is a seeded symbol, else the
     * seeded symbols that the part holds (symbols joined with nothing between them), else the part.
     */
    private synchronized List<String> symbolsIn(String text) {
        List<String> symbols = new ArrayList<>();
        for (String part : text.split(",")) {
            String one = part.trim();
            if (one.isEmpty()) {
                continue;
            }
            List<String> held = new ArrayList<>();
            for (JsonElement stock : collection("stocks")) {
                String symbol = stock.getAsJsonObject().get("symbol").getAsString();
                if (stockOf(one) == null && one.toUpperCase().contains(symbol.toUpperCase())) {
                    held.add(symbol);
                }
            }
            held.sort(java.util.Comparator.comparingInt(symbol -> one.toUpperCase().indexOf(symbol.toUpperCase())));
            symbols.addAll(stockOf(one) != null || held.isEmpty() ? java.util.Collections.singletonList(one) : held);
        }
        return symbols;
    }

    private JsonObject stockOf(String symbol) {
        if (symbol == null) {
            return null;
        }
        for (JsonElement stock : collection("stocks")) {
            JsonElement known = stock.getAsJsonObject().get("symbol");
            if (known != null && known.getAsString().equalsIgnoreCase(symbol.trim())) {
                return stock.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The items as arrays of those that share the field's value, in the order each value first
     * comes.
     */
    private static List<JsonElement> group(List<JsonObject> items, String field) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject item : items) {
            String key = String.valueOf(item.get(field));
            if (!groups.containsKey(key)) {
                groups.put(key, new JsonArray());
            }
            groups.get(key).add(item);
        }
        return new ArrayList<JsonElement>(groups.values());
    }

    private JsonElement post(JsonObject route, Map<String, String> params) {
        String name = route.get("collection").getAsString();
        JsonArray items = collection(name);
        String shape = route.get("shape").getAsString();
        if (route.has("fields")) {
            // A parameter stored or matched under another name (the user to follow as "author_id").
            params = new LinkedHashMap<>(params);
            for (Map.Entry<String, JsonElement> field : route.getAsJsonObject("fields").entrySet()) {
                String value = params.remove(field.getKey());
                if (value != null) {
                    params.put(field.getValue().getAsString(), value);
                }
            }
        }
        if (route.has("remove") && route.get("remove").getAsBoolean()) {
            List<JsonObject> matches = filter(name, items, params);
            if (route.has("mine")) {
                // The signed-in user's own rows alone (their favourite, not another user's).
                matches.removeIf(item -> !item.has(route.get("mine").getAsString())
                        || item.get(route.get("mine").getAsString()).getAsLong() != requester);
            }
            for (JsonObject match : matches) {
                items.remove(match);
            }
            tally(route, params, -matches.size());
            return "bool".equals(shape) ? new JsonPrimitive(true) : result(matches.size());
        }
        if (route.has("each")) {
            JsonObject created = postEach(route, items, params);
            return "result".equals(shape) ? result(created.getAsJsonArray("items").size()) : created;
        }
        if (route.has("follow")) {
            // A group that isn't the signed-in user's stores nothing: false, or no rows changed.
            int changed = follow(route.getAsJsonObject("follow"), items, params);
            return "bool".equals(shape) ? new JsonPrimitive(changed >= 0) : result(Math.max(0, changed));
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", nextId++);
        for (Map.Entry<String, String> param : params.entrySet()) {
            item.add(camel(param.getKey()), valueOf(param.getValue()));
        }
        item.addProperty("createdAtMillis", System.currentTimeMillis());
        if (route.has("owner")) {
            // The signed-in user's id, and with "author" the user, on what they store.
            item.addProperty(route.get("owner").getAsString(), requester);
        }
        if (route.has("author") && findById("users", requester) != null) {
            item.add(route.get("author").getAsString(), findById("users", requester).deepCopy());
        }
        if (route.has("as_user")) {
            // A row that lists the signed-in user (a status's liker) with the user's fields; the
            // user's second row for the same request stores nothing.
            for (JsonObject row : filter(name, items, params)) {
                if (row.get("id").getAsLong() == requester) {
                    return result(0);
                }
            }
            findById("users", requester).entrySet().forEach(field -> item.add(field.getKey(), field.getValue().deepCopy()));
        }
        if (route.has("refer")) {
            // An id parameter that names another item ({"param": {"collections": [...], "field": f}}):
            // that item goes under f (the comment or the reply that a reply answers).
            for (Map.Entry<String, JsonElement> refer : route.getAsJsonObject("refer").entrySet()) {
                JsonObject rule = refer.getValue().getAsJsonObject();
                JsonObject named = findIn(rule.getAsJsonArray("collections"), longParam(params, refer.getKey()));
                if (named != null) {
                    item.add(rule.get("field").getAsString(), named.deepCopy());
                }
            }
        }
        if (route.has("id_field")) {
            item.addProperty(route.get("id_field").getAsString(), String.valueOf(item.get("id").getAsLong()));
        }
        JsonObject replies = route.has("replies") ? route.getAsJsonObject("replies") : null;
        long replied = replies == null ? 0 : longParam(params, replies.get("param").getAsString());
        if (replied > 0) {
            items = reply(replies, item, replied, name);
        }
        items.add(item);
        tally(route, params, 1);
        switch (shape) {
            case "bool":
                return new JsonPrimitive(true);
            case "subscribe":
                return subscriptions(params.get("request_body"));
            case "array": {
                JsonArray list = new JsonArray();
                list.add(item);
                return list;
            }
            case "item":
                return item;
            default: {
                JsonObject answer = result(1);
                answer.addProperty("id", item.get("id").getAsLong());
                return answer;
            }
        }
    }

    /**
     * A route's "follow" ({"symbols": p, "group": g, "default_group": n, "mode": "add", "remove" or
     * "replace"}) keeps the signed-in user's followed stocks, one row a group (its "id") and stock:
     * the seeded stocks that p names (one or a list, whatever stands between the symbols) are added
     * to group g (else n), removed from it (from every group without either), or become its stocks
     * in p's order; with "groups", g must be one of the user's groups in that collection. Answers
     * how many rows changed, -1 where no group matched.
     */
    private int follow(JsonObject rule, JsonArray items, Map<String, String> params) {
        String named = String.valueOf(params.get(rule.get("symbols").getAsString())).toUpperCase();
        List<JsonObject> stocks = new ArrayList<>();
        for (JsonElement element : collection("stocks")) {
            JsonObject stock = element.getAsJsonObject();
            if (stock.has("symbol") && named.contains(stock.get("symbol").getAsString().toUpperCase())) {
                stocks.add(stock);
            }
        }
        stocks.sort(java.util.Comparator.comparingInt(stock -> named.indexOf(stock.get("symbol").getAsString().toUpperCase())));
        String groupParam = rule.has("group") ? params.get(rule.get("group").getAsString()) : null;
        long group = groupParam != null && groupParam.matches("\\d{1,18}") ? Long.parseLong(groupParam)
                : rule.has("default_group") ? rule.get("default_group").getAsLong() : -1;
        String mode = rule.has("mode") ? rule.get("mode").getAsString() : "add";
        if (group < 0 && "replace".equals(mode) || rule.has("groups") && !ownGroup(rule.get("groups").getAsString(), group)) {
            return -1;
        }
        Set<String> symbols = new HashSet<>();
        stocks.forEach(stock -> symbols.add(stock.get("symbol").getAsString()));
        int changed = 0;
        for (java.util.Iterator<JsonElement> it = items.iterator(); it.hasNext(); ) {
            JsonObject row = it.next().getAsJsonObject();
            boolean mine = row.has("userId") && row.get("userId").getAsLong() == requester;
            boolean inGroup = group < 0 || row.get("id").getAsLong() == group;
            boolean drop = "replace".equals(mode) || symbols.contains(row.get("symbol").getAsString());
            if (mine && inGroup && drop && !"add".equals(mode)) {
                it.remove();
                changed++;
            } else if (mine && inGroup && "add".equals(mode)) {
                symbols.remove(row.get("symbol").getAsString());
            }
        }
        if ("remove".equals(mode) || group < 0) {
            return changed;
        }
        for (JsonObject stock : stocks) {
            if (symbols.contains(stock.get("symbol").getAsString())) {
                JsonObject row = new JsonObject();
                row.addProperty("id", group);
                row.addProperty("userId", requester);
                for (String field : new String[]{"symbol", "code", "name", "type"}) {
                    row.add(field, stock.get(field));
                }
                row.addProperty("category", intParam(params, 1, "category"));
                items.add(row);
                changed++;
            }
        }
        return changed;
    }

    /**
     * A route's "replies" ({"param": p, "collection": r, "count": n}): an item that answers the
     * comment that p names goes to r under that comment's thread (its "comment_id", the first
     * comment of the thread) with the replied author's "replyScreenName", and the thread's n grows.
     * Answers the list to store it in.
     */
    private JsonArray reply(JsonObject replies, JsonObject item, long replied, String name) {
        String list = replies.get("collection").getAsString();
        JsonObject named = findById(name, replied) != null ? findById(name, replied) : findById(list, replied);
        if (named == null) {
            return collection(name);
        }
        JsonObject thread = named.has("comment_id") ? findById(name, named.get("comment_id").getAsLong()) : named;
        if (thread == null) {
            return collection(name);
        }
        item.addProperty("comment_id", thread.get("id").getAsLong());
        if (named.has("user")) {
            item.add("replyScreenName", named.getAsJsonObject("user").get("screenName"));
        }
        String count = replies.get("count").getAsString();
        thread.addProperty(count, (thread.has(count) ? thread.get(count).getAsInt() : 0) + 1);
        return collection(list);
    }

    /** Whether the collection holds the signed-in user's group of that id. */
    private boolean ownGroup(String name, long group) {
        JsonObject found = group < 0 ? null : findById(name, group);
        return found != null && found.has("userId") && found.get("userId").getAsLong() == requester;
    }

    /**
     * New stock subscriptions: each order of the request's list answered beside its
     * result, taken ("60000") or refused for a quantity of none.
     */
    private static JsonArray subscriptions(String requestBody) {
        JsonArray results = new JsonArray();
        for (JsonElement element : JsonParser.parseString(requestBody == null ? "[]" : requestBody).getAsJsonArray()) {
            JsonObject result = element.getAsJsonObject().deepCopy();
            boolean none = !result.has("amount") || result.get("amount").getAsDouble() <= 0;
            result.addProperty("result_code", none ? "70001" : "60000");
            result.addProperty("msg", none ? "申购数量须大于零" : "委托成功");
            results.add(result);
        }
        return results;
    }

    /**
     * A route's "missing" error answers a GET (or a POST that reads) whose parameters select no
     * item (an unknown id, a code that isn't the account's).
     */
    private JsonObject missing(JsonObject route, Map<String, String> params, String path) {
        if (!route.has("missing")) {
            return null;
        }
        Map<String, String> filters = new LinkedHashMap<>(params);
        if (route.has("ignore")) {
            for (JsonElement ignored : route.getAsJsonArray("ignore")) {
                filters.remove(ignored.getAsString());
            }
        }
        String name = route.get("collection").getAsString();
        if (!filter(name, collection(name), filters).isEmpty()) {
            return null;
        }
        for (JsonElement other : route.has("also") ? route.getAsJsonArray("also") : new JsonArray()) {
            if (!filter(name, collection(other.getAsString()), filters).isEmpty()) {
                return null;
            }
        }
        JsonObject rule = route.getAsJsonObject("missing");
        return error(rule.get("error_code").getAsString(), rule.get("error_description").getAsString(), path);
    }

    /**
     * A route's "refuse" rules: a request whose parameters equal all of a rule's "when" fields
     * gets the rule's error (as the server refuses an order it can't take).
     */
    private static JsonObject refusal(JsonObject route, Map<String, String> params, String path) {
        if (!route.has("refuse")) {
            return null;
        }
        for (JsonElement element : route.getAsJsonArray("refuse")) {
            JsonObject rule = element.getAsJsonObject();
            boolean all = true;
            for (Map.Entry<String, JsonElement> when : rule.getAsJsonObject("when").entrySet()) {
                String value = params.get(when.getKey());
                if (value == null || !matches(when.getValue(), value)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return error(rule.get("error_code").getAsString(), rule.get("error_description").getAsString(), path);
            }
        }
        return null;
    }

    /**
     * A route's "known" names the parameter that carries a stock's symbol: a symbol that the
     * "stocks" collection doesn't hold gets the server's error, as the real one answers an unknown
     * stock.
     */
    private JsonObject unknownStock(JsonObject route, Map<String, String> params, String path) {
        if (!route.has("known")) {
            return null;
        }
        String symbol = params.get(route.get("known").getAsString());
        if (symbol == null || symbol.isEmpty()) {
            return null;
        }
        for (String one : symbol.split(",")) {
            if (stockOf(one) == null) {
                return error("400101", "stock not found: " + one.trim(), path);
            }
        }
        return null;
    }

    /**
     * A route's "each" ({"param": p, "field": f, "set": fields}) stores one item for each value of
     * the comma list p, that value under f beside the other parameters, the "set" fields and the
     * route's "owner", and answers {"items": [the new items]} (a route of shape "result" how many).
     */
    private JsonObject postEach(JsonObject route, JsonArray items, Map<String, String> params) {
        JsonObject each = route.getAsJsonObject("each");
        String listParam = each.get("param").getAsString();
        JsonArray created = new JsonArray();
        String values = params.get(listParam);
        for (String value : values == null ? new String[0] : values.split(",")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", nextId++);
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!param.getKey().equals(listParam)) {
                    item.add(camel(param.getKey()), valueOf(param.getValue()));
                }
            }
            item.addProperty(each.get("field").getAsString(), value.trim());
            if (route.has("owner")) {
                item.addProperty(route.get("owner").getAsString(), requester);
            }
            if (each.has("set")) {
                // Fields that each stored item takes (a group that a user makes is of type 1).
                each.getAsJsonObject("set").entrySet().forEach(field -> item.add(field.getKey(), field.getValue()));
            }
            items.add(item);
            created.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", created);
        return answer;
    }

    private static JsonObject result(int affected) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("code", 0);
        answer.addProperty("count", affected);
        return answer;
    }

    /**
     * Items whose fields equal every non-paging parameter that they have. A parameter "x_id" also
     * matches the "id" of collection "xs"/"xes", "ids"/"symbols" match an item's "id"/"symbol", and a comma list
     * matches any of its values.
     */
    private List<JsonObject> filter(String name, JsonArray items, Map<String, String> params) {
        List<JsonObject> matches = new ArrayList<>();
        long maxId = longParam(params, "max_id");
        long sinceId = longParam(params, "since_id");
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            boolean keep = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (PAGING.contains(param.getKey()) || param.getValue().isEmpty()) {
                    continue;
                }
                JsonElement field = fieldOf(name, item, param.getKey());
                boolean joined = SYMBOL_LISTS.contains(param.getKey()) && field != null && field.isJsonPrimitive();
                if (field != null && !(joined ? listsSymbol(param.getValue(), field) : matches(field, param.getValue()))) {
                    keep = false;
                    break;
                }
            }
            JsonElement id = item.get("id");
            if (keep && id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) {
                keep = (maxId <= 0 || id.getAsLong() < maxId) && (sinceId <= 0 || id.getAsLong() > sinceId);
            }
            if (keep) {
                matches.add(item);
            }
        }
        return matches;
    }

    /**
     * A route's "sort" names the parameter that carries the field to order the items by
     * ("field") and the one that carries "asc" or "desc" ("order"); items without a number
     * there come last.
     */
    private static void sort(String name, List<JsonObject> items, JsonObject sort, Map<String, String> params) {
        String field = params.get(sort.get("field").getAsString());
        if (field == null || field.isEmpty()) {
            return;
        }
        int direction = "asc".equalsIgnoreCase(params.get(sort.get("order").getAsString())) ? 1 : -1;
        items.sort((one, other) -> {
            Double first = number(fieldOf(name, one, field));
            Double second = number(fieldOf(name, other, field));
            if (first == null || second == null) {
                return first == null ? (second == null ? 0 : 1) : -1;
            }
            return direction * Double.compare(first, second);
        });
    }

    private static Double number(JsonElement value) {
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsDouble() : null;
    }

    /**
     * A route's "time" ({"param": t, "field": f, "count": c}) pages on a time field: a count
     * below zero gives up to that many items older than t, newest first; zero gives the items
     * newer than t.
     */
    private static List<JsonObject> timePage(JsonObject time, List<JsonObject> items, Map<String, String> params) {
        String field = time.get("field").getAsString();
        long at = longParam(params, time.get("param").getAsString());
        String count = params.get(time.get("count").getAsString());
        int limit = count != null && count.matches("-?\\d{1,9}") ? Integer.parseInt(count) : -20;
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject item : items) {
            long value = item.get(field).getAsLong();
            if (limit < 0 ? value < at : value > at) {
                page.add(item);
            }
        }
        page.sort((a, b) -> Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong()));
        return limit < 0 && page.size() > -limit ? new ArrayList<>(page.subList(0, -limit)) : page;
    }

    /**
     * Whether each text parameter that the route's "match" names is found in one of its fields.
     */
    private static boolean containsText(JsonObject match, JsonObject item, Map<String, String> params) {
        for (Map.Entry<String, JsonElement> entry : match.entrySet()) {
            String wanted = params.get(entry.getKey());
            if (wanted == null || wanted.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (JsonElement field : entry.getValue().getAsJsonArray()) {
                JsonElement value = item.get(field.getAsString());
                if (value != null && value.isJsonPrimitive()
                        && value.getAsString().toLowerCase().contains(wanted.toLowerCase())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static JsonElement fieldOf(String collection, JsonObject item, String key) {
        if (item.has(key)) {
            return item.get(key);
        }
        if (item.has(camel(key))) {
            return item.get(camel(key));
        }
        if (key.endsWith("_id") || key.endsWith("_ids")) {
            // "user_id" or a list in "user_ids" names the ids of the users.
            String singular = key.substring(0, key.lastIndexOf('_'));
            if (collection.equals(singular + "s") || collection.equals(singular + "es")) {
                return item.get("id");
            }
        }
        if ("ids".equals(key) || "symbols".equals(key)) {
            return item.get(key.substring(0, key.length() - 1));
        }
        if (SYMBOL_LISTS.contains(key)) {
            return item.get("symbol");
        }
        return null;
    }

    /** Whether a list of symbols asked for together holds the symbol, whatever stands between them. */
    private static boolean listsSymbol(String list, JsonElement symbol) {
        return list.toUpperCase().contains(symbol.getAsString().toUpperCase());
    }

    private static boolean matches(JsonElement field, String wanted) {
        if (!field.isJsonPrimitive()) {
            return false;
        }
        String value = field.getAsString();
        for (String one : wanted.split(",")) {
            if (one.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static String camel(String key) {
        StringBuilder out = new StringBuilder();
        boolean upper = false;
        for (char c : key.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }

    private static JsonElement valueOf(String value) {
        if (value.matches("-?\\d{1,18}")) {
            return new JsonPrimitive(Long.parseLong(value));
        }
        if (value.matches("-?\\d+\\.\\d+")) {
            return new JsonPrimitive(Double.parseDouble(value));
        }
        if ("true".equals(value) || "false".equals(value)) {
            return new JsonPrimitive(Boolean.parseBoolean(value));
        }
        return new JsonPrimitive(value);
    }

    private static int intParam(Map<String, String> params, int fallback, String... keys) {
        for (String key : keys) {
            String value = params.get(key);
            if (value != null && value.matches("\\d{1,9}") && Integer.parseInt(value) > 0) {
                return Integer.parseInt(value);
            }
        }
        return fallback;
    }

    private static long longParam(Map<String, String> params, String key) {
        String value = params.get(key);
        return value != null && value.matches("\\d{1,18}") ? Long.parseLong(value) : 0;
    }

    private static double doubleParam(Map<String, String> params, String key) {
        String value = params.get(key);
        return value != null && value.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(value) : 0;
    }

    private static JsonObject error(String code, String description, String uri) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_description", description);
        error.addProperty("error_uri", uri);
        return error;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        // "${base}" in a seeded value stands for this stand-in's address (a picture or page it serves).
        byte[] bytes = gson.toJson(body).replace("${base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
        if (Boolean.getBoolean("standin.log")) {
            // -Dstandin.log=true: each request and the start of its answer, to see what a screen asks.
            String text = new String(bytes, StandardCharsets.UTF_8);
            System.out.println("standin " + status + " " + exchange.getRequestURI() + " -> "
                    + text.substring(0, Math.min(160, text.length())));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
