package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.imagebrowse.inner.ui.ImageBrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page's "viewImage" call opens the image browser on the page's images, which pages them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void viewImageCallOpensTheBrowserWhichPages() throws Exception {
        AppStart.ensureStarted();
        Bundle args = new Bundle();
        args.putString("arg_url", "about:blank");
        SingleFragmentActivity host = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), WebViewFragment.class, args)).setup().get();
        WebView page = host.findViewById(R.id.first_webview);
        // The urls value is a single comma-separated string. The currentUrl, b.png, is the second
        // of three images, so the counter must start at 2/3.
        String call = "js://" + URLEncoder.encode("{\"name\":\"viewImage\",\"urls\":\"file:///a.png,file:///b.png,file:///c.png\",\"currentUrl\":\"file:///b.png\"}", "utf-8");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, call));

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), opened.getComponent().getClassName());
        ImageBrowseActivity browser = Robolectric.buildActivity(ImageBrowseActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView counter = browser.findViewById(R.id.image_number);
        ViewPager pager = browser.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("2/3", counter.getText().toString());
        // Index 2 is the third image, so the counter must read 3/3.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", counter.getText().toString());
    }
}
