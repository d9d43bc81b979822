/*
 * Checks error handling on two web screens by calling their WebViewClient callbacks directly
 * instead of loading real pages. WebViewActivity gets a news URL plus status id and source extras,
 * and its first_webview must load that URL. Its error view must stay gone after onPageFinished and
 * show the network_error_retry text after onReceivedError. H5Activity is reached through
 * JsBridgeManager's current session, whose page layout holds the web view and an empty view. Its
 * request-and-error overload must show the empty view with the same text.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rensara.design.SnowballEmptyView;
import com.rensara.design.web.SnowballWebView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.gear.common.js.JsBridgeManager;
import com.sollenex.gear.common.js.WebPageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: a load finishes without the error view, a failed load shows its error text. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void aNewsPageLoadsAndAFailedLoadShowsItsError() {
        AppStart.ensureStarted();
        String url = "https://news.example/a/1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("extra_url_path", url).putExtra("extra_status_id", 5011L).putExtra("extra_source", "ptl");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.first_webview);
        // The URL given in extra_url_path must be loaded unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = activity.findViewById(R.id.webview_error_view);

        client.onPageFinished(web, url);
        assertEquals(View.GONE, error.getVisibility());
        // This is the older overload that takes an int code, a description and the failing URL.
        // ERROR_HOST_LOOKUP is the platform's code for a failed host lookup.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.network_error_retry), ((TextView) error.findViewById(R.id.error_text)).getText().toString());
    }

    @Test
    public void theAppsWebPageShowsTheNetworkErrorWhenItsLoadFails() {
        AppStart.ensureStarted();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("extra_url", "/h5/help");
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        // The web view is not found by id in the activity. It is taken from the JS bridge
        // session's view provider, the session the H5 screen opened.
        WebPageLayout page = JsBridgeManager.getInstance().getSession().getViewProvider();
        SnowballWebView web = page.getWebView();
        // Reuses the URL the page actually loaded for the relative /h5/help path, so the request
        // names the page the client is handling.
        String url = shadowOf(web).getLastLoadedUrl();
        // Builds a main-frame GET request with no headers and no redirect, to pair with the error
        // below.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
        SnowballEmptyView empty = page.getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.network_error_retry),
                ((TextView) empty.findViewById(R.id.design_empty_desc)).getText().toString());
    }
}
