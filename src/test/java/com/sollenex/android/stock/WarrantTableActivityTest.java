/*
 * Opens WarrantTableActivity twice with the exchange-area extra set to HK and compares the whole
 * list as one comma-joined string. The first run adds a symbol extra and expects two rows. The
 * second adds extra_is_option instead and expects a different second row. rows builds and sets up
 * the activity, waits for the adapter to fill, and joins each item's toString.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The warrant table lists one stock's warrants, or, from the market page, the market's option kind. */
@RunWith(RobolectricTestRunner.class)
public class WarrantTableActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsWarrantsOfTheStockOrTheMarketsOptions() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantTableActivity.class).putExtra("EXTRA_EXCHANGE_AREA", "HK");
        assertEquals("TENCENT CALL A | 12345 | 0.215 | +3.37% | 420.00 | 2026-06-29, TENCENT BULL B | 23456 | 0.088 | -2.22% | 380.00 | 2026-03-30",
                rows(new Intent(intent).putExtra("symbol", "00700")));
        assertEquals("TENCENT CALL A | 12345 | 0.215 | +3.37% | 420.00 | 2026-06-29, HSBC CALL C | 34567 | 0.056 | 0.00% | 75.00 | 2026-09-28",
                rows(intent.putExtra("extra_is_option", true)));
    }

    private static String rows(Intent intent) throws Exception {
        ListAdapter adapter = ((ListView) Robolectric.buildActivity(WarrantTableActivity.class, intent).setup().get().findViewById(R.id.screens_list)).getAdapter();
        // Joining starts once the count is non-zero. The wait's result is not checked, so a table
        // that never fills yields an empty string and the equality assert fails.
        Wait.until(() -> adapter.getCount() != 0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The separator goes before every item but the first, so items A and B give "A, B".
            out.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
        }
        return out.toString();
    }
}
