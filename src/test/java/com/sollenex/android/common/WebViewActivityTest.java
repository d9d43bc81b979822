package com.sollenex.android.common;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rensara.design.SnowballEmptyView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.h5.H5WebViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = activity.findViewById(R.id.webview_error_view);

        client.onPageFinished(web, url);
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.network_error_retry), ((TextView) error.findViewById(R.id.error_text)).getText().toString());
    }

    @Test
    public void theAppsWebPageShowsTheNetworkErrorWhenShown() {
        AppStart.ensureStarted();
        // The app's web page (H5Activity) shows its error in this holder's view, in the network mode.
        H5WebViewHolder holder = new H5WebViewHolder();
        holder.createView(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        SnowballEmptyView empty = holder.getEmptyView();
        empty.setViewMode(1);
        empty.setVisibility(View.VISIBLE);
        TextView desc = empty.findViewById(R.id.design_empty_desc);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_retry), desc.getText().toString());
    }
}
