/*
 * Shows an error view over a WebView when loading fails, and retries when the user taps it. The
 * hasError flag links the calls: showError sets it, a tap clears it and reloads, and hideError
 * does nothing while the flag is set. The error therefore stays visible until a retry begins.
 */
package com.sollenex.android.base.h5;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollenex.android.R;

@Deprecated
public class NetworkErrorHelper {
    private boolean hasError = false;
    private boolean pendingRetry = false;
    private View errorView = null;
    private WebView webView = null;
    private TextView errorText;
    private View loadingView;

    private static int errorId = 1;
    /**
     * Constructs a new instance of the NetworkErrorHelper.
     */
    public NetworkErrorHelper(WebView webView, View errorView) {
        this.webView = webView;
        this.errorView = errorView;
        this.errorText = (TextView)errorView.findViewById(R.id.error_text);
        // A tap clears the flag before reloading, so the hideError that follows a successful load
        // can hide the view. Without a loading view, the error text itself shows the loading
        // message.
        this.errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hasError = false;
                if(loadingView!=null){
                    loadingView.setVisibility(View.VISIBLE);
                }else{
                    errorText.setText(R.string.hard_loading);
                }
                NetworkErrorHelper.this.webView.reload();
            }
        });
    }


    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public boolean isNoError() {
        return !hasError;
    }

    /**
     * Hides the error view
     */
    public void hideError() {
        // Ignored while an error is shown, so a load that finishes after showError does not hide
        // the message.
        if(this.hasError){
            return;
        }
        this.errorText.setText(R.string.network_error_retry);
        this.errorView.setVisibility(View.GONE);
        hideLoadingDelayed();
        hasError = false;
    }

    /**
     * Shows the error view
     */
    public void showError() {
        hasError = true;
        this.errorView.setVisibility(View.VISIBLE);
        this.errorText.setText(R.string.network_error_retry);
        hideLoadingDelayed();
    }

    private void hideLoadingDelayed(){
        // Hides a visible loading view 500 ms later rather than at once.
        if(loadingView!=null && loadingView.getVisibility()==View.VISIBLE){
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            },500);
        }
    }
}
