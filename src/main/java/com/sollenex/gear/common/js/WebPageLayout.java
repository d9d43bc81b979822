/*
 * Declares the views a web page screen is made of: createView inflates the root, and the getters
 * return its web view, empty view, loading view and content view.
 */
package com.sollenex.gear.common.js;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.rensara.design.SnowballEmptyView;
import com.rensara.design.web.SnowballWebView;

public interface WebPageLayout {

    View createView(@NonNull LayoutInflater inflater);

    SnowballWebView getWebView();

    SnowballEmptyView getEmptyView();

    View getLoadingView();

    View getContentView();
}
