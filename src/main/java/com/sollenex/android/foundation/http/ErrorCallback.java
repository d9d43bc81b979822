package com.sollenex.android.foundation.http;

/**
 * Sees a failed request before its callback does.
 */
public interface ErrorCallback<T> {

    /**
     * @return true when the error was handled here, so the request's callback is not told
     */
    boolean onError(HttpRequest<T> request, SNBFClientException error);
}
