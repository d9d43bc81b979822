package com.sollenex.android.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trade page: loaded in the app's web view with its bridge, whose route opens the next page. */
@RunWith(RobolectricTestRunner.class)
public class H5WebFragmentTest {

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void loadsThePageWithTheBridgeAndOpensARoutedPage() throws Exception {
        AppStart.startWithStandIn();
        String page = BackendStandIn.start().getBaseUrl() + "/broker/config";
        Bundle args = new Bundle();
        args.putString("arg_url", page);
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), H5WebFragment.class, args)).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.link_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("xqBridge") instanceof H5JsBridge);

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView,
                "js://{\"name\":\"route\",\"operation\":\"PUSH\",\"url\":\"/broker/transfer\",\"payload\":{\"tid\":\"PAMID\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("/broker/transfer", next.getStringExtra("extra_url"));
    }
}
