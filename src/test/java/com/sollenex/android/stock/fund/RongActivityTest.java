/*
 * Checks RongActivity under Robolectric after AppStart.startWithStandIn. A screen given a quote
 * extra fills its screens list with more than one row. A screen built with no extras shows its
 * empty view instead. setUp and tearDown bracket the test so the app is switched back after every
 * run.
 */
package com.sollenex.android.stock.fund;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The margin screen lists the stock's margin days from the server; without a stock it shows it has none. */
@RunWith(RobolectricTestRunner.class)
public class RongActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        // As an @After method this runs even when the test fails, so a failed assertion still
        // switches the app back before the next test class.
        AppStart.backToProduction();
    }

    @Test
    public void listsMarginDaysOfTheStock() throws Exception {
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600519";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RongActivity.class).putExtra("title", "融资融券").putExtra("quote", quote);
        RongActivity activity = Robolectric.buildActivity(RongActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.screens_list);
        // The list starts with no rows and fills only once the margin days have been loaded, so
        // the row count is waited on before any row is read.
        Wait.until(() -> list.getAdapter().getCount() != 0);
        assertTrue(list.getAdapter().getCount() > 1);
        // Only the tail of the first row is compared: its last three columns, each set off by " |
        // ".
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith("| 175.00亿 | 5.20亿 | 0.31亿"));

        // A second activity with no extras covers the case of no quote at all.
        RongActivity none = Robolectric.buildActivity(RongActivity.class, new Intent(RuntimeEnvironment.getApplication(), RongActivity.class)).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.screens_empty).getVisibility());
    }
}
