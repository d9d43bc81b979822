package com.sollenex.android.stock.fragment.listener;

/**
 * Told by an F10 section when its load ended, with data or without.
 */
public interface LoadingListener {
    void onLoadFinished();
}
