package com.sollenex.android.foundation.http;

/**
 * A callback that must handle both outcomes itself: the parsed result and the error.
 */
public abstract class RequestListener<T> extends HttpCallback<T> {

    @Override
    public abstract void onResponse(T response);

    @Override
    public abstract void onErrorResponse(SNBFClientException error);
}
