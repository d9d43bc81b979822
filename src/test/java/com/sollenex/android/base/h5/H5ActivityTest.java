package com.sollenex.android.base.h5;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensara.design.web.SnowballWebView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.gear.common.js.JsBridgeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private H5Activity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("extra_url", url);
        ActivityController<H5Activity> controller = Robolectric.buildActivity(H5Activity.class, intent);
        // setup() runs create, start and resume, so the page is already loaded when the test reads
        // it.
        return controller.setup().get();
    }

    private static SnowballWebView webView() {
        // Reads the view through JsBridgeManager's session, so it is used only after open() has
        // created an H5Activity.
        return JsBridgeManager.getInstance().getSession().getViewProvider().getWebView();
    }

    @Test
    public void opensThePageOnTheStandInAndAnswersBridgeCalls() throws Exception {
        AppStart.startWithStandIn();
        H5Activity activity = open("/h5/help");
        SnowballWebView web = webView();
        // The path goes on the environment's web host: the backend stand-in.
        assertEquals(UrlBuilder.getBaseUrl() + "/h5/help", shadowOf(web).getLastLoadedUrl());
        assertTrue(UrlBuilder.getBaseUrl().startsWith("http://127.0.0.1"));
        // The app's user agent is appended after a space to the web view's own string.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" " + com.sollenex.android.base.util.UserAgentUtils.getUserAgent()));

        // The page asks whether the app is installed; the answer goes to its callback.
        String call = "js://" + java.net.URLEncoder.encode(
                "{\"name\":\"isAppInstalled\",\"package\":\"" + activity.getPackageName() + "\",\"success\":\"onInstalled\"}", "UTF-8");
        // true means the client took the address instead of letting the view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, call));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("onInstalled(\"true\")"));

        // An unknown name is taken (not loaded as an address) and answers nothing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js://{\"name\":\"nothing\",\"success\":\"cb\"}"));
        assertFalse(shadowOf(web).getLastEvaluatedJavascript().contains("cb("));

        // "close" closes the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js://{\"name\":\"close\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRouterOpensTheWebScreensByPath() {
        AppStart.ensureStarted();
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("extra_url", "/about");
        // navigate returns true and starts the screen mapped to the path, passing the bundle
        // along. "/h5" maps to H5Activity and "/web" to WebViewActivity.
        assertTrue(com.rensara.framework.router.RouterHelper.navigate(app, "/h5", bundle));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("/about", started.getStringExtra("extra_url"));
        assertTrue(com.rensara.framework.router.RouterHelper.navigate(app, "/web", bundle));
        assertEquals(com.sollenex.android.common.WebViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAddressTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class);
        // Only create() runs: without extra_url the activity finishes during onCreate.
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkErrorShowsUntilRetried() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        WebView web = new WebView(context);
        FrameLayout errorView = new FrameLayout(context);
        TextView errorText = new TextView(context);
        errorText.setId(R.id.error_text);
        errorView.addView(errorText);
        // The error view must contain a child with id error_text, where the helper writes its
        // retry text.
        NetworkErrorHelper helper = new NetworkErrorHelper(web, errorView);

        helper.showError();
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // isNoError reflects the flag that hideError checks; while the flag is false, hideError
        // leaves the view shown.
        assertFalse(helper.isNoError());
        // While the error stands, a finished load does not hide it.
        helper.hideError();
        assertEquals(View.VISIBLE, errorView.getVisibility());

        // A tap retries: the page reloads and the text says so (no loading view given).
        errorView.performClick();
        assertTrue(helper.isNoError());
        assertEquals(context.getString(R.string.hard_loading), errorText.getText().toString());
        // With the flag cleared, hideError now sets the view to GONE.
        helper.hideError();
        assertEquals(View.GONE, errorView.getVisibility());
    }
}
