/*
 * Tests the level-2 page for one stock. It opens the page with a quote, reads prices from the buy
 * and sell lists of the order book, then switches to the delegation tab and reads that list's
 * rows. rowText lays a RecyclerView out repeatedly until it has enough child rows, then returns
 * one TextView's text from a chosen row.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The level-2 page: the full order book, and the order-by-order delegations on its second tab. */
@RunWith(RobolectricTestRunner.class)
public class Level2DetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * The quote carries the last close and tick size the page is given. The third constructor
     * argument is passed as 11.
     */
    private static Level2DetailActivity open(String symbol) {
        StockQuote quote = new StockQuote(symbol, "Kweichow Moutai", 11);
        quote.lastClose = 1667.16;
        quote.tickSize = 0.01;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Level2DetailActivity.class);
        intent.putExtra("quote", quote);
        return Robolectric.buildActivity(Level2DetailActivity.class, intent).setup().get();
    }

    /** The text of a row's view once the list shows at least that many rows. */
    private static String rowText(RecyclerView list, int row, int id) throws InterruptedException {
        // Each round measures at full width and at most 1920 high, lays out, and checks the number
        // of rows made, because rows only turn into views through layout after the data arrives.
        Wait.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.getChildCount() > row;
        });
        // Row index counts laid-out children, so it is the row's place on screen and not its
        // adapter position.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStandInsOrderBookAndDelegations() throws Exception {
        Level2DetailActivity activity = open("SH600519");
        RecyclerView buy = (RecyclerView) activity.findViewById(R.id.rv_buy);
        RecyclerView sell = (RecyclerView) activity.findViewById(R.id.rv_sell);
        // Row 0 of the buy list is read as 1687.90, and row 1 of the sell list as 1688.20.
        assertEquals("1687.90", rowText(buy, 0, R.id.tv_price));
        assertEquals("1688.20", rowText(sell, 1, R.id.tv_price));

        activity.findViewById(R.id.page_type_zbwt).performClick();
        // Runs the fragment change started by the tab click before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The last fragment in the manager's list is the one the tab just added, and its
        // recycler_view holds the delegations.
        RecyclerView delegations = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(
                activity.getSupportFragmentManager().getFragments().size() - 1).getView().findViewById(R.id.recycler_view);
        // Row 0 is the list's header line; the newest order follows.
        assertEquals("买", rowText(delegations, 1, R.id.tv_orientation));
        // The same row 1 as the buy orientation above, now read for its price.
        assertEquals("1688.00", rowText(delegations, 1, R.id.tv_price));
        assertEquals("卖", rowText(delegations, 2, R.id.tv_orientation));
    }
}
