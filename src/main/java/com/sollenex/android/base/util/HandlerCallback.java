package com.sollenex.android.base.util;

import android.os.Message;

/**
 * Receives the messages of a WeakHandler.
 */
public interface HandlerCallback {
    void handleMessage(Message msg);
}
