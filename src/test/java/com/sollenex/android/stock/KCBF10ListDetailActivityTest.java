/*
 * Tests the STAR market company page. It checks that the page hosts its declaration fragment and
 * that the prospectus button opens a web page only for a stock whose filing the server returns.
 * open starts the activity with a Stock extra for the symbol. prospectusOpens keeps tapping the
 * button until an activity start is recorded or the wait gives up.
 */
package com.sollenex.android.stock;

import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.temp.stock.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The STAR market company page: its sections, and the prospectus the server names. */
@RunWith(RobolectricTestRunner.class)
public class KCBF10ListDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * The page reads its stock from the extra_stock extra.
     */
    private static KCBF10ListDetailActivity open(String symbol) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCBF10ListDetailActivity.class)
                .putExtra("extra_stock", new Stock(symbol));
        return Robolectric.buildActivity(KCBF10ListDetailActivity.class, intent).setup().get();
    }

    /** Taps the prospectus button, a tap each half second, until it opens a page. */
    private static boolean prospectusOpens(KCBF10ListDetailActivity activity) throws InterruptedException {
        // The button is tapped again every half second because a tap made before the server's
        // answer has nothing to open.
        return Wait.until(Duration.ofMillis(500), () -> {
            activity.findViewById(R.id.kcb_stock_book).performClick();
            // peek leaves the recorded start in place, so the test can take it with
            // getNextStartedActivity afterwards.
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
    }

    @Test
    public void prospectusOpensOnlyWhenTheServerNamesOne() throws Exception {
        KCBF10ListDetailActivity activity = open("SH688981");
        // The declaration section is a fragment placed in its container during setup.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_declare_info_container));
        assertTrue(prospectusOpens(activity));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web page's path carries the stock's symbol, so SH688981 gives
        // /kcb/prospectus/SH688981.
        assertEquals("/kcb/prospectus/SH688981", web.getStringExtra("extra_url_path"));

        // A stock the server has no filing for has no prospectus to open.
        KCBF10ListDetailActivity unknown = open("SH688999");
        // False means the wait ended with no start recorded, however many taps were made.
        assertFalse(prospectusOpens(unknown));
    }
}
