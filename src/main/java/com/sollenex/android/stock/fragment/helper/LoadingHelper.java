package com.sollenex.android.stock.fragment.helper;

import android.view.View;

/**
 * Shows a section's loading view while its request runs and hides it when the request ends.
 */
public class LoadingHelper {

    private final View loadingView;

    public LoadingHelper(View loadingView) {
        this.loadingView = loadingView;
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The request has answered: the loading view goes.
     */
    public void finishLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The request has failed or was dropped: the loading view goes too.
     */
    public void dismiss() {
        finishLoading();
    }
}
