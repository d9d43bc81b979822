// Replacement for RxAndroid 0.x's ContentObservable (left out of the served RxAndroid 1.x): local broadcasts as an Observable.
package rx.android.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public final class ContentObservable {

    private ContentObservable() {
    }

    /**
     * Emits each intent that the app's LocalBroadcastManager delivers for the filter; the receiver is
     * registered on subscribe and unregistered on unsubscribe.
     */
    public static Observable<Intent> fromLocalBroadcast(Context context, final IntentFilter filter) {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        return Observable.create(new Observable.OnSubscribe<Intent>() {
            @Override
            public void call(final Subscriber<? super Intent> subscriber) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(intent);
                        }
                    }
                };
                manager.registerReceiver(receiver, filter);
                subscriber.add(Subscriptions.create(() -> manager.unregisterReceiver(receiver)));
            }
        });
    }

    /**
     * The broadcasts that the app sends to its own screens: they go through its
     * LocalBroadcastManager, so they are taken from there.
     */
    public static Observable<Intent> fromBroadcast(Context context, IntentFilter filter) {
        return fromLocalBroadcast(context, filter);
    }
}
