package com.sollenex.android.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its callback (usually a screen) weakly, so pending messages
 * don't keep a closed screen alive; messages that arrive after the callback is gone are dropped.
 */
public class WeakHandler<T extends HandlerCallback> extends Handler {

    private final WeakReference<T> callback;

    public WeakHandler(T callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
