/*
 * Tests ViewRouter over a temporary folder laid out as its class comment describes. find2 returns
 * a UrlInterceptor for a URL whose page file exists, and intercepting makes the web host load that
 * file with the URL's query. For the other URLs find2 returns null.
 */
package com.sollenex.gear.common.js;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Pages kept on the device: root/&lt;encoded domain&gt;/&lt;module&gt;/&lt;view&gt;.html serves
 * "https://&lt;host containing the domain&gt;/&lt;module&gt;/&lt;view&gt;".
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRouterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aKeptPageIsLoadedFromItsFolderWithTheQuery() throws Exception {
        // "a.com" is the domain folder, "fund" the module, and detail.html its only view.
        File mod = new File(folder.getRoot(), "a.com/fund");
        assertTrue(mod.mkdirs());
        assertTrue(new File(mod, "detail.html").createNewFile());
        ViewRouter router = new ViewRouter(folder.getRoot().getPath());

        UrlInterceptor interceptor = router.find2("https://m.a.com/fund/detail?code=1");
        final String[] loaded = new String[1];
        // Only loadUrl3 matters here: it records what the interceptor asks the host to load, and
        // the other members do nothing.
        interceptor.intercept(new JsWebHost() {
            public Activity getActivity2() { return null; }
            public void callJs(String name) { }
            public void callJsWithData(String name, String data) { }
            public View getWebView() { return null; }
            public void loadUrl3(String url) { loaded[0] = url; }
            public void dispatchAppearance(boolean appearing) { }
        }, "https://m.a.com/fund/detail?code=1");
        // The query "?code=1" is carried over from the web URL onto the file URL, after
        // detail.html.
        assertEquals("file://" + mod.getPath() + "/detail.html?code=1", loaded[0]);

        // No such page, another module, or not two path segments: the network serves it.
        assertNull(router.find2("https://m.a.com/fund/other"));
        assertNull(router.find2("https://m.a.com/bond/detail"));
        assertNull(router.find2("https://m.a.com/fund/detail/more"));
    }
}
