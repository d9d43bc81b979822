/*
 * Turns a path, parameters and callbacks into an OkHttp call and runs it on a four-thread pool
 * that takes higher priorities first, then sending order. send builds the request and queues a
 * Task. execute runs the call with retries, falls back to a cached body for cached GETs and checks
 * for server errors. deliver and deliverError then post the outcome to the main thread, where it
 * goes out only if request.finish() returns true. setEnvironment can move baseUrl while requests
 * are in flight.
 */
package com.sollenex.android.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.client.parser.GsonParser;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.Auth;
import com.sollenex.android.foundation.http.ErrorCallback;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpClient;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseParser;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client over OkHttp. Paths are resolved against the address that the environment
 * names; GET sends the parameters in the query, POST as a form. Answers are parsed with Gson into
 * the callback's type, and the outcome is delivered on the main thread.
 */
public class SNBFClientImpl implements HttpClient {

    /**
     * Environment name meaning the main host itself; also used when an empty environment is set.
     */
    private static final String PRODUCTION = "production";

    /**
     * Every call comes from this one client, whose connect, read and write timeouts all take the
     * builder's seconds.
     */
    private final OkHttpClient okHttp;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong sequence = new AtomicLong();
    /**
     * Default headers, sent only to own hosts; a concurrent map lets setHeader run while send
     * iterates it.
     */
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    /** The last good answer of each cached GET's address. */
    private final Map<String, String> cachedAnswers = new ConcurrentHashMap<>();
    /**
     * Own hosts: baseUrlOf takes the shortest as the main host, and isOwnHost accepts each of them
     * and their subdomains.
     */
    private final List<String> hosts;
    private final String appName;
    private final String userAgent;
    private final ClientErrorListener errorListener;
    /**
     * Volatile, as setEnvironment rewrites environment and baseUrl while sending threads read
     * them.
     */
    private volatile String environment;
    private volatile String baseUrl;
    private volatile UserAgentSupplier userAgentSupplier;

    private SNBFClientImpl(Builder builder) {
        this.okHttp = new OkHttpClient.Builder()
                .connectTimeout(builder.timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(builder.timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(builder.timeoutSeconds, TimeUnit.SECONDS)
                .build();
        // Four core and four maximum threads with an unbounded priority queue: extra work waits
        // sorted by Task.compareTo and is never rejected for capacity. Only Tasks are queued, as
        // that ordering needs.
        this.executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        // Core threads also end after 30 idle seconds, so an idle client holds no threads.
        this.executor.allowCoreThreadTimeOut(true);
        // A private unmodifiable copy, so later changes to the builder's list do not reach this
        // client.
        this.hosts = Collections.unmodifiableList(new ArrayList<>(builder.hosts));
        this.appName = builder.appName;
        this.userAgent = builder.userAgent;
        this.errorListener = builder.errorListener;
        this.userAgentSupplier = builder.userAgentSupplier;
        // ConcurrentHashMap rejects nulls, so a builder header with a null name or value makes
        // construction throw NullPointerException.
        this.headers.putAll(builder.headers);
        // Runs last because baseUrlOf needs hosts; with no hosts and a non-address environment it
        // throws IllegalStateException.
        setEnvironment(builder.environment);
    }

    /**
     * Switches the environment; later requests go to its address.
     */
    public void setEnvironment(String environment) {
        // Null or empty falls back to production before the address is worked out, so baseUrlOf
        // never sees an empty name.
        this.environment = TextUtils.isEmpty(environment) ? PRODUCTION : environment;
        this.baseUrl = baseUrlOf(this.environment, hosts);
    }

    public String getEnvironment() {
        return environment;
    }

    /**
     * The address that paths are resolved against.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Null falls back to the fixed userAgent given to the builder.
     */
    public void setUserAgentSupplier(UserAgentSupplier supplier) {
        this.userAgentSupplier = supplier;
    }

    @Override
    public void setHeader(String name, String value) {
        // The map cannot hold null, so a null value means removal and later requests omit the
        // header.
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /**
     * An environment that is an address (http or https) is used as is; "production" is the app's
     * main host (the one the other hosts are subdomains of); any other name is that host's
     * subdomain of the same name.
     */
    static String baseUrlOf(String environment, List<String> hosts) {
        if (environment.startsWith("http://") || environment.startsWith("https://")) {
            return environment.endsWith("/") ? environment.substring(0, environment.length() - 1) : environment;
        }
        String main = null;
        for (String host : hosts) {
            // Strict < keeps the first of equally short hosts.
            if (main == null || host.length() < main.length()) {
                main = host;
            }
        }
        if (main == null) {
            throw new IllegalStateException("no host for environment " + environment);
        }
        return PRODUCTION.equals(environment) ? "https://" + main : "https://" + environment + "." + main;
    }

    /**
     * Each public verb calls send and differs only in method, headers, token and policy; all but
     * request build a Gson parser from the callback's result type.
     */
    @Override
    public <T> HttpRequest<T> get(String url, Map<String, String> params, HttpCallback<T> callback, ErrorCallback errorCallback) {
        return send("GET", url, params, null, null, null, parserFor(callback), callback, errorCallback);
    }

    @Override
    public <T> HttpRequest<T> getWithPolicy(String url, Map<String, String> params, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback, ErrorCallback errorCallback) {
        return send("GET", url, params, null, null, requestPolicy, parserFor(callback), callback, errorCallback);
    }

    @Override
    public <T> HttpRequest<T> getWithToken(String url, Auth.TokenSupplier oauthTokenSupplier, HttpCallback<T> callback, ErrorCallback<T> errorCallback) {
        return send("GET", url, null, null, oauthTokenSupplier, null, parserFor(callback), callback, errorCallback);
    }

    @Override
    public <T> HttpRequest<T> getWithHeaders(String url, Map<String, String> params, Map<String, String> headers, HttpCallback<T> callback, ErrorCallback errorCallback) {
        return send("GET", url, params, headers, null, null, parserFor(callback), callback, errorCallback);
    }

    @Override
    public <T> HttpRequest<T> getWithTokenAndHeaders(String url, Auth.TokenSupplier oauthTokenSupplier, Map<String, String> params, HttpCallback<T> callback, ErrorCallback<T> errorCallback) {
        return send("GET", url, params, null, oauthTokenSupplier, null, parserFor(callback), callback, errorCallback);
    }

    @Override
    public <T> HttpRequest<T> postWithPolicy(String url, Map<String, String> params, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback, ErrorCallback errorCallback) {
        return send("POST", url, params, null, null, requestPolicy, parserFor(callback), callback, errorCallback);
    }

    @Override
    public <T> HttpRequest<T> post(String url, Map<String, String> params, HttpCallback<T> callback, ErrorCallback errorCallback) {
        return send("POST", url, params, null, null, null, parserFor(callback), callback, errorCallback);
    }

    @Override
    public <T> HttpRequest<T> postWithHeaders(String url, Map<String, String> params, Map<String, String> headers, HttpCallback<T> callback, ErrorCallback errorCallback) {
        return send("POST", url, params, headers, null, null, parserFor(callback), callback, errorCallback);
    }

    @Override
    public <T> HttpRequest<T> request(String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser<T> parser) {
        // Always a GET with the caller's parser and no ErrorCallback, so errors go to
        // callback.onErrorResponse while it is active.
        return send("GET", url, params, null, null, null, parser, callback, null);
    }

    private static <T> ResponseParser<T> parserFor(HttpCallback<T> callback) {
        // Calls getResultType on the callback, so the callback must not be null.
        return new GsonParser<>(callback.getResultType());
    }

    /**
     * The full address of a path; an address that is already absolute stays as it is.
     */
    public String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return baseUrl + (url.startsWith("/") ? url : "/" + url);
    }

    private <T> HttpRequest<T> send(String method, String url, Map<String, String> params, Map<String, String> extraHeaders,
                                    Auth.TokenSupplier tokenSupplier, SNBFRequestPolicy policy, ResponseParser<T> parser,
                                    HttpCallback<T> callback, ErrorCallback errorCallback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed address, on the caller's
        // thread before anything is queued.
        HttpUrl httpUrl = HttpUrl.get(resolve(url));
        Request.Builder builder = new Request.Builder();
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Entries with null values are skipped rather than sent empty; the form branch
                    // does the same.
                    if (param.getValue() != null) {
                        urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
            }
            httpUrl = urlBuilder.build();
            builder.get();
        } else {
            // POST sends a url-encoded form, empty when there are no params.
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
            }
            builder.post(form.build());
        }
        builder.url(httpUrl);
        // Judged on the final address, so an absolute URL to another host gets none of the default
        // headers.
        boolean ownHost = isOwnHost(httpUrl.host());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Cookies and other defaults carry the session, so they go to the app's hosts alone.
            if (ownHost) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // One read of the volatile field, so the null check and the call use the same supplier.
        UserAgentSupplier supplier = userAgentSupplier;
        String agent = supplier != null ? supplier.get() : userAgent;
        if (!TextUtils.isEmpty(agent)) {
            builder.header("User-Agent", agent);
        }
        if (!TextUtils.isEmpty(appName)) {
            builder.header("X-Client-App", appName);
        }
        // header() replaces, so a name set later wins: extra headers override defaults, User-Agent
        // and X-Client-App, and the token header comes last of all.
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        if (tokenSupplier != null) {
            // The token is read on the caller's thread at send time, not when the task runs; an
            // empty token sends no auth header.
            String token = tokenSupplier.getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header(Auth.HEADER, Auth.headerValue(token));
            }
        }
        // Returned at once; its URL includes the query and keys cachedAnswers.
        HttpRequest<T> request = new HttpRequest<>(method, httpUrl.toString());
        Call call = okHttp.newCall(builder.build());
        // A positive policy timeout bounds the whole call, on top of the client's per-phase
        // timeouts.
        if (policy != null && policy.getTimeoutMillis() > 0) {
            call.timeout().timeout(policy.getTimeoutMillis(), TimeUnit.MILLISECONDS);
        }
        request.setCanceller(call::cancel);
        SNBFRequestPolicy.Priority priority = policy == null ? SNBFRequestPolicy.Priority.NORMAL : policy.getPriority();
        int retries = policy == null ? 0 : policy.getRetryCount();
        // Only GETs with caching on in their policy read or write cachedAnswers.
        boolean cached = "GET".equals(method) && policy != null && policy.isCacheEnabled();
        // The sequence number is taken now, so equal priorities run in the order they were sent.
        executor.execute(new Task(priority, sequence.getAndIncrement()) {
            @Override
            public void run() {
                execute(call, request, retries, cached, parser, callback, errorCallback);
            }
        });
        return request;
    }

    private boolean isOwnHost(String host) {
        HttpUrl base = HttpUrl.parse(baseUrl);
        if (base != null && base.host().equalsIgnoreCase(host)) {
            return true;
        }
        for (String own : hosts) {
            if (host.equalsIgnoreCase(own) || host.toLowerCase().endsWith("." + own.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private <T> void execute(Call call, HttpRequest<T> request, int retries, boolean cached, ResponseParser<T> parser,
                             HttpCallback<T> callback, ErrorCallback errorCallback) {
        // Catches a request cancelled while it waited in the queue.
        if (request.isCanceled()) {
            return;
        }
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            // Cancelling makes the call throw; such failures end silently with no callback.
            if (request.isCanceled()) {
                return;
            }
            // Retries run at once on this thread by recursion, each on a clone since a call runs
            // only once; handshake failures are not retried. A count of 2 gives at most 3
            // attempts.
            if (retries > 0 && !(e instanceof SSLHandshakeException)) {
                Call again = call.clone();
                // The clone gets the same whole-call timeout as the call that failed.
                again.timeout().timeout(call.timeout().timeoutNanos(), TimeUnit.NANOSECONDS);
                request.setCanceller(again::cancel);
                execute(again, request, retries - 1, cached, parser, callback, errorCallback);
                return;
            }
            // With attempts used up, a cached GET with an earlier good body for its URL gets that
            // body as a success; errorListener is not told.
            String last = cached ? cachedAnswers.get(request.getUrl()) : null;
            if (last != null) {
                deliver(request, last, parser, callback, errorCallback);
                return;
            }
            if (errorListener != null) {
                errorListener.onError(e);
            }
            deliverError(request, failureOf(e), callback, errorCallback);
            return;
        }
        String body;
        try {
            ResponseBody responseBody = response.body();
            body = responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
            deliverError(request, failureOf(e), callback, errorCallback);
            return;
        } finally {
            response.close();
        }
        // Status and body together decide failure, so a 200 can still carry an error.
        SNBFApiError apiError = apiErrorOf(response.code(), response.message(), body, request.getUrl());
        if (apiError != null) {
            // Only token errors reach handleApiError, which runs before the callbacks so they see
            // any change to the error's text.
            if (errorListener != null && errorListener.isTokenError(apiError.getErrorCode())) {
                errorListener.handleApiError(apiError);
            }
            deliverError(request, apiError, callback, errorCallback);
            return;
        }
        // Done after the error check, so an error body never becomes the fallback answer.
        if (cached) {
            cachedAnswers.put(request.getUrl(), body);
        }
        deliver(request, body, parser, callback, errorCallback);
    }

    private <T> void deliver(HttpRequest<T> request, String body, ResponseParser<T> parser,
                             HttpCallback<T> callback, ErrorCallback errorCallback) {
        T result;
        try {
            result = parser.parse(body);
        } catch (OutOfMemoryError e) {
            if (errorListener != null) {
                errorListener.onGc();
            }
            deliverError(request, new SNBFClientException("out of memory reading the answer", e), callback, errorCallback);
            return;
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
            deliverError(request, new SNBFClientException("unreadable answer from " + request.getUrl(), e), callback, errorCallback);
            return;
        }
        mainHandler.post(() -> {
            // finish() runs first; when it returns false nothing is delivered, and an inactive
            // callback drops the result.
            if (request.finish() && callback.isActive()) {
                callback.onResponse(result);
            }
        });
    }

    private static SNBFClientException failureOf(IOException e) {
        // Any InterruptedIOException, SocketTimeoutException among them, is reported as a timeout.
        if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
            return new SNBFTimeoutException(e);
        }
        if (e instanceof SSLHandshakeException) {
            return new SNBFSSLHandshakeException(e);
        }
        // Other I/O failures, such as an unknown host or a refused connection, become network
        // exceptions.
        return new SNBFNetworkException(e);
    }

    /**
     * The server's error in an answer: a status of 400 or more, or a body whose "error_code" is
     * set and not 0. Null for a good answer.
     */
    static SNBFApiError apiErrorOf(int status, String statusMessage, String body, String url) {
        JsonObject object = null;
        // A body that is not JSON, or not an object, yields no error fields; then the status alone
        // decides.
        try {
            JsonElement root = JsonParser.parseString(body);
            if (root.isJsonObject()) {
                object = root.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            object = null;
        }
        String code = object == null ? null : stringOf(object.get("error_code"));
        // error_code counts when non-empty and not "0": status 200 with error_code 20001 fails
        // with "20001", and status 500 with a non-object body fails with "500" and the status
        // message.
        boolean coded = !TextUtils.isEmpty(code) && !"0".equals(code);
        if (status < 400 && !coded) {
            return null;
        }
        if (!coded) {
            code = String.valueOf(status);
        }
        String description = object == null ? null : stringOf(object.get("error_description"));
        if (TextUtils.isEmpty(description)) {
            description = statusMessage;
        }
        String data = object == null || object.get("data") == null || object.get("data").isJsonNull()
                ? null : object.get("data").toString();
        String uri = object == null ? null : stringOf(object.get("error_uri"));
        return new SNBFApiError(code, description, data, uri == null ? url : uri);
    }

    private static String stringOf(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // Primitives give their plain text (the number 401 gives "401"); objects and arrays give
        // their JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private <T> void deliverError(HttpRequest<T> request, SNBFClientException error, HttpCallback<T> callback,
                                  ErrorCallback errorCallback) {
        mainHandler.post(() -> {
            // finish() gates errors as well; when it returns false the error is dropped.
            if (!request.finish()) {
                return;
            }
            @SuppressWarnings("unchecked")
            boolean handled = errorCallback != null && errorCallback.onError(request, error);
            if (!handled && callback.isActive()) {
                callback.onErrorResponse(error);
            }
        });
    }

    /**
     * Runs higher priorities first, and the same priority in the order of sending.
     */
    private abstract static class Task implements Runnable, Comparable<Task> {
        private final SNBFRequestPolicy.Priority priority;
        private final long order;

        Task(SNBFRequestPolicy.Priority priority, long order) {
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(Task other) {
            // Comparing other against this reverses Priority's natural order, so the greater
            // priority heads the queue; ties fall back to ascending send order.
            int byPriority = other.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }

    /**
     * Defaults: production, a 15-second timeout, no hosts or headers; setHosts replaces the list,
     * setHeaders adds to it.
     */
    public static class Builder {
        private final Context context;
        private String appName;
        private String environment = PRODUCTION;
        private String userAgent;
        private final List<String> hosts = new ArrayList<>();
        private ClientErrorListener errorListener;
        private final Map<String, String> headers = new HashMap<>();
        private UserAgentSupplier userAgentSupplier;
        private long timeoutSeconds = 15;

        public Builder(Context context) {
            // Stores the application context when there is one, so a passed activity is not kept
            // by the builder.
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setEnvironment(String environment) {
            this.environment = environment;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setHosts(List<String> hosts) {
            this.hosts.clear();
            this.hosts.addAll(hosts);
            return this;
        }

        public Builder setErrorListener(ClientErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public Builder setUserAgentSupplier(UserAgentSupplier userAgentSupplier) {
            this.userAgentSupplier = userAgentSupplier;
            return this;
        }

        public Builder setTimeoutSeconds(long timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public SNBFClientImpl build() {
            // Each build makes a new OkHttp client and thread pool.
            return new SNBFClientImpl(this);
        }
    }
}
