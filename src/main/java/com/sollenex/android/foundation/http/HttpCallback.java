package com.sollenex.android.foundation.http;

import java.lang.reflect.Type;

/**
 * Receives the outcome of one request on the main thread. A subclass overrides one method of each
 * pair: {@link #onResponse} or {@link #onSuccess} for the result, {@link #onErrorResponse},
 * {@link #onError} or {@link #onFailure} for a failure. The result type is read from the
 * subclass's type argument, so the answer is parsed into T.
 */
public abstract class HttpCallback<T> {

    private Type answerType;

    /**
     * Called with the parsed result; hands it to {@link #onSuccess}.
     */
    public void onResponse(T response) {
        onSuccess(response);
    }

    public void onSuccess(T response) {
    }

    /**
     * Called when the request failed; hands the error to {@link #onError}.
     */
    public void onErrorResponse(SNBFClientException error) {
        onError(error);
    }

    /**
     * Hands the error to {@link #onFailure}.
     */
    public void onError(SNBFClientException error) {
        onFailure(error);
    }

    public void onFailure(SNBFClientException error) {
    }

    /**
     * Whether the outcome is still wanted; a callback whose owner is gone answers false and is
     * then not called.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * The type T as bound by this callback's class (or the classes enclosing it); else, or when
     * that leaves an element type open (a list loader's ArrayList<T>), the endpoint's answer
     * type, or Object.
     */
    public Type getResultType() {
        Type type = TypeResolver.resolveArgument(this, HttpCallback.class, 0);
        boolean open = type == Object.class || (type instanceof java.lang.reflect.ParameterizedType
                && java.util.Arrays.asList(((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()).contains(Object.class));
        return open && answerType != null ? answerType : type;
    }

    /**
     * The type that the endpoint answers with, used when this callback's class doesn't bind T
     * (a callback made with {@code new ObservableCallback<>(owner)} keeps no type argument).
     */
    public HttpCallback<T> setAnswerType(Type answerType) {
        this.answerType = answerType;
        return this;
    }
}
