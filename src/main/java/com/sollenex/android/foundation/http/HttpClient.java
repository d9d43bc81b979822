/*
 * Declares the HTTP operations the app uses: GET and POST variants that take parameters plus an
 * optional request policy, extra headers or an OAuth token supplier. Each request method returns
 * an HttpRequest and reports through a success callback and an error callback, except request,
 * which takes a response parser in place of the error callback.
 */
package com.sollenex.android.foundation.http;

import java.util.Map;

/**
 * HttpClient
 */
public interface HttpClient {

    public <T> HttpRequest<T> getWithPolicy(String url, Map<String, String> params, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback, ErrorCallback errorCallback);

    /**
     * Sets a header by name and value on the client itself, since no single request is passed in.
     */
    public void setHeader(String name, String value);

    public <T> HttpRequest<T> get(String url, Map<String, String> params, HttpCallback<T> callback, ErrorCallback errorCallback);

    public <T> HttpRequest<T> getWithToken(String url, Auth.TokenSupplier oauthTokenSupplier, HttpCallback<T> callback, ErrorCallback<T> errorCallback);

    public <T> HttpRequest<T> getWithHeaders(String url, Map<String, String> params, Map<String, String> headers, HttpCallback<T> callback, ErrorCallback errorCallback);

    public <T> HttpRequest<T> postWithPolicy(String url, Map<String, String> params, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback, ErrorCallback errorCallback);

    public <T> HttpRequest<T> post(String url, Map<String, String> params, HttpCallback<T> callback, ErrorCallback errorCallback);

    public <T> HttpRequest<T> postWithHeaders(String url, Map<String, String> params, Map<String, String> headers, HttpCallback<T> callback, ErrorCallback errorCallback);

    public <T> HttpRequest<T> getWithTokenAndHeaders(String url, Auth.TokenSupplier oauthTokenSupplier, Map<String, String> params, HttpCallback<T> callback, ErrorCallback<T> errorCallback);

    /**
     * A GET whose answer the given parser turns into the result.
     */
    public <T> HttpRequest<T> request(String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser<T> parser);

    /**
     * Supplies the User-Agent header, read for each request.
     */
    public interface UserAgentSupplier {
        String get();
    }

    /**
     * Supplies a string value on demand, like UserAgentSupplier but with no fixed use.
     */
    public interface StringSupplier {
        String get();
    }

    /**
     * Reports the end of an operation that yields no data, carrying a SNBFClientException on
     * failure.
     */
    public interface ResultListener {
        void onSuccess();
        void onFailure(SNBFClientException e);
    }
}
