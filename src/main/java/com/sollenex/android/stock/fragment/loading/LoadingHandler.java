package com.sollenex.android.stock.fragment.loading;

/**
 * Told by the F10 shareholder section when one of its loads ended, with data or without.
 */
public interface LoadingHandler {
    void onLoadFinished();
}
