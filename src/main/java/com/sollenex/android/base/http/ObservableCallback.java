package com.sollenex.android.base.http;

import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * A callback that hands the outcome on as an Observable: the result as one item followed by
 * completion, a failure as the error. The owner's Observable drops the outcome once the owner is
 * gone.
 */
public class ObservableCallback<T> extends ClientCallback<T> {

    private final AsyncSubject<T> subject = AsyncSubject.create();

    public ObservableCallback(AliveCheck owner) {
        super(owner);
    }

    @Override
    public void onResponse(T response) {
        subject.onNext(response);
        subject.onCompleted();
    }

    @Override
    public void onErrorResponse(SNBFClientException error) {
        subject.onError(error);
    }

    /**
     * The outcome, whoever listens.
     */
    public Observable<T> asObservable() {
        return subject.asObservable();
    }

    /**
     * The outcome while owner is alive; after that it ends without an item or error.
     */
    public Observable<T> asObservable(AliveCheck owner) {
        return subject.asObservable()
                .filter(value -> owner.isAlive())
                .onErrorResumeNext(error -> owner.isAlive() ? Observable.<T>error(error) : Observable.<T>empty());
    }

    public Observable<T> toObservable(AliveCheck owner) {
        return asObservable(owner);
    }

    public Observable<T> attach(AliveCheck owner) {
        return asObservable(owner);
    }

    public Observable<T> bindLifecycle(AliveCheck owner) {
        return asObservable(owner);
    }
}
