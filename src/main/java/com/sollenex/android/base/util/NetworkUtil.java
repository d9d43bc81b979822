/*
 * Reports whether the device has a connected active network of any type.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetworkUtil {

    /** Whether some network is connected. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when the system gives no ConnectivityManager or there is no active network.
        return info != null && info.isConnected();
    }
}
