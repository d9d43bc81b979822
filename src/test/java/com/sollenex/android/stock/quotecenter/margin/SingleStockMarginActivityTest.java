/*
 * Builds SingleStockMarginActivity for one stock quote and waits until both the name header and
 * the nested list are filled. The quote goes in under extra_stock, the same key whose value
 * MarginListPagesTest reads back from the intent that the search screen starts.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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

import static org.junit.Assert.assertTrue;

/** One stock's margin page: its quote on top and its margin days below. */
@RunWith(RobolectricTestRunner.class)
public class SingleStockMarginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void showsTheStocksQuoteAndMarginDays() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleStockMarginActivity.class)
                .putExtra("extra_stock", new StockQuote("SH600519", "Moutai", 11));
        SingleStockMarginActivity activity = Robolectric.buildActivity(SingleStockMarginActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.nested_list_view);
        // The name and the list load separately, so the wait checks both: more than two list items
        // and a non-empty name.
        Wait.until(() -> list.getAdapter().getItemCount() > 2 && ((TextView) activity.findViewById(R.id.stock_name)).getText().length() > 0);
        // Repeats the wait's conditions as asserts, so a wait that ended without them holding
        // still fails here.
        assertTrue(((TextView) activity.findViewById(R.id.stock_name)).getText().length() > 0);
        // the header row and the stand-in's margin days of the stock
        assertTrue(String.valueOf(list.getAdapter().getItemCount()), list.getAdapter().getItemCount() > 2);
    }
}
