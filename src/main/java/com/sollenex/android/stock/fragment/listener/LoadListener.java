package com.sollenex.android.stock.fragment.listener;

/**
 * Told when a section has finished loading, loaded or not.
 */
public interface LoadListener {

    void onLoadFinished();
}
