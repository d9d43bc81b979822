/*
 * Checks which screen UrlRouter.route and open start for a URL, reading each one back as the next
 * activity started on the plain Application. It also checks which URLs isLoginRequired flags.
 * Pages on app.example must open native screens with the symbol or id taken from the path. Other
 * hosts and proxied URLs must open the web screen with the full, decoded URL. An empty string must
 * return false and start nothing.
 */
package com.sollenex.android.common;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlRouterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void routesStockAndPostPagesToTheirScreens() {
        assertTrue(UrlRouter.route("https://app.example/S/SH600000", app));
        Intent stock = shadowOf(app).getNextStartedActivity();
        assertEquals(UrlRouter.STOCK_SCREEN, stock.getComponent().getClassName());
        assertEquals("SH600000", stock.getStringExtra("extra_string_symbol"));

        // In the path PREFIX/1234/5678, the second number, 5678, must arrive as the long status_id
        // extra.
        assertTrue(UrlRouter.route(UrlRouter.PREFIX + "/1234/5678", app));
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals(UrlRouter.STATUS_SCREEN, status.getComponent().getClassName());
        assertEquals(5678L, status.getLongExtra("status_id", 0));
    }

    @Test
    public void otherAddressesOpenInTheWebScreen() {
        assertTrue(UrlRouter.route("https://other.example/S/SH600000", app));
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(UrlRouter.WEB_SCREEN, routed.getComponent().getClassName());
        assertEquals("https://other.example/S/SH600000", routed.getStringExtra("extra_url"));
        assertFalse(UrlRouter.route("", app));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The proxied address is percent-encoded inside the url parameter, and the web screen must
        // receive it decoded.
        UrlRouter.open(UrlRouter.webProxyPrefix + "url=https%3A%2F%2Fother.example%2Fa", app);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(UrlRouter.WEB_SCREEN, web.getComponent().getClassName());
        assertEquals("https://other.example/a", web.getStringExtra("extra_url"));
    }

    @Test
    public void loginIsRequiredOnlyForAccountPagesOfTheApp() {
        // The answer depends on both host and path: the same /setting path on another host needs
        // no login.
        assertTrue(UrlRouter.isLoginRequired("https://app.example/setting/privacy"));
        assertFalse(UrlRouter.isLoginRequired("https://app.example/S/SH600000"));
        assertFalse(UrlRouter.isLoginRequired("https://other.example/setting"));
    }
}
