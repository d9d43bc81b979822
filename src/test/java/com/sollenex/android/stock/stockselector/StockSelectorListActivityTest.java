/*
 * Runs the screener list end to end: start builds the intent from a caller activity, and the test
 * launches StockSelectorListActivity from it and waits for the two strategies of the cn market.
 * Tapping a strategy replaces the rows with Stock items and sets the action bar's title. The first
 * back press restores the strategies, and only the second one finishes the activity.
 */
package com.sollenex.android.stock.stockselector;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screener: the market's strategies from the stand-in, a tapped strategy's stocks, and back to
 * the strategies.
 */
@RunWith(RobolectricTestRunner.class)
public class StockSelectorListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void strategyListsItsStocksAndBackReturns() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start only issues the intent, so the test reads it back from the caller and builds the
        // screen with it.
        StockSelectorListActivity.start(caller, "cn");
        Intent started = shadowOf(caller).getNextStartedActivity();
        StockSelectorListActivity activity = Robolectric.buildActivity(StockSelectorListActivity.class, started).setup().get();
        ListView list = activity.findViewById(R.id.lv_selector);
        assertTrue(Wait.until(() -> list.getCount() == 2));

        shadowOf(list).performItemClick(0);
        // The count is still 2 after the tap, so the wait also checks the row type to know that
        // the stocks have arrived.
        assertTrue(Wait.until(() -> list.getCount() == 2 && list.getItemAtPosition(0) instanceof Stock));
        assertEquals("SH601318", ((Stock) list.getItemAtPosition(1)).getSymbol());
        assertEquals("Shanghai main board", ((android.widget.TextView) activity.getSupportActionBar().getCustomView()).getText().toString());

        activity.onBackPressed();
        // Checked right away, with no wait, after the first back press.
        assertEquals(2, list.getCount());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
