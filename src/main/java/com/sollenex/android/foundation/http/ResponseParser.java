package com.sollenex.android.foundation.http;

/**
 * Turns the body of a successful answer into the request's result.
 */
public interface ResponseParser<T> {

    T parse(String response) throws Exception;
}
