/*
 * Looks up app services by name through ServiceRouter after the app has started and checks what
 * they do. The "NightModeHost" service is the AppDelegate and forwards night mode to AppEngine.
 * The "AppEvents" service's stock HTTP service fetches a batch of quotes from the BackendStandIn
 * server.
 */
package com.sollenex.android;

import com.rensara.framework.router.ServiceRouter;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.bridge.AppEvents;
import com.sollenex.stockbase.NightModeHost;
import com.sollenex.temp.stock.QuoteSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The delegate as the router hands it out from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDelegateTest {

    @Test
    public void theRouterHandsOutTheDelegateAndItsNightModeIsTheEngines() {
        AppStart.ensureStarted();
        NightModeHost host = (NightModeHost) ServiceRouter.getService("NightModeHost");
        assertTrue(host instanceof AppDelegate);
        host.setNightMode(true);
        assertTrue(AppEngine.getInstance().isNightMode());
        host.setNightMode(false);
        assertFalse(AppEngine.getInstance().isNightMode());
        // Reading back through the host gives the engine's value after the last set.
        assertFalse(host.isNightMode());
    }

    @Test
    public void itsQuoteServiceAsksTheServerForABatch() throws Exception {
        AppStart.startWithStandIn();
        AppEvents events = (AppEvents) ServiceRouter.getService("AppEvents");
        AtomicReference<Object> box = new AtomicReference<>();
        // The callback stores either the quote list or the error in box, so the wait ends on
        // either outcome.
        events.getStockHttpService().fetchQuotesBatch("SH600519,AAPL", new HttpCallback<ArrayList<QuoteSnapshot>>() {
            @Override
            public void onSuccess(ArrayList<QuoteSnapshot> quotes) {
                box.set(quotes);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                box.set(error);
            }
        });
        Wait.until(() -> box.get() != null);
        // Production is restored before the assertions, so a failed assertion does not leave the
        // BackendStandIn environment in place for later tests; an error in box would fail the cast
        // below.
        AppStart.backToProduction();
        @SuppressWarnings("unchecked")
        ArrayList<QuoteSnapshot> quotes = (ArrayList<QuoteSnapshot>) box.get();
        assertEquals(2, quotes.size());
        assertEquals("AAPL", quotes.get(1).symbol);
    }
}
