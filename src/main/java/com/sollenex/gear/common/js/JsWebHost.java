/*
 * Operations a page handler may request from the host showing the page: its activity, JS
 * callbacks, URL loads and visibility events.
 */
package com.sollenex.gear.common.js;

import android.app.Activity;
import android.view.View;

public interface JsWebHost {

    Activity getActivity2();

    void callJs(String callBackName);

    void callJsWithData(String callBackName, String data);

    View getWebView();

    void loadUrl3(String url);

    void dispatchAppearance(boolean isAppearance);

}
