/*
 * Hosts BigDealFragment in SingleFragmentActivity with a quote under the quote argument. One test
 * checks that the list fills with three deals while the header shows the quote's name. The other
 * checks that a refresh against an unreachable address ends in RefreshState.None. setUp and
 * tearDown switch AppStart between startWithStandIn and backToProduction around each test.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.EnvironmentManager;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stock's block trades: the stock's quote on top, then its deals from the stand-in, newest first. */
@RunWith(RobolectricTestRunner.class)
public class BigDealFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private static FragmentActivity open() {
        Bundle args = new Bundle();
        // The fragment gets the quote through the argument key quote.
        args.putParcelable("quote", new StockQuote("SH600519", "Kweichow Moutai", 11));
        return Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), BigDealFragment.class, args)).setup().get();
    }

    @Test
    public void listsTheStocksDeals() throws Exception {
        FragmentActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.big_deal_list_view);
        TextView name = (TextView) activity.findViewById(R.id.big_deal_stock_name);
        // The rows and the name are awaited together before the asserts below check each of them.
        Wait.until(() -> list.getAdapter().getCount() >= 3 && name.getText().length() > 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Kweichow Moutai", name.getText().toString());
        // The row is built with no view to recycle, so its text comes straight from the first
        // deal.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Branch 1 buy", ((TextView) first.findViewById(R.id.tv_up_content)).getText().toString());
    }

    @Test
    public void aRefreshThatCannotReachTheServerStopsItsSpinner() throws Exception {
        FragmentActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.big_deal_list_view);
        // The refresh starts only after the first load, so the state checked later belongs to the
        // refresh.
        Wait.until(() -> list.getAdapter().getCount() >= 3);
        SmartRefreshLayout layout = (SmartRefreshLayout) activity.findViewById(R.id.smart_refresh_layout_big_deal);
        // Points the environment at the loopback address on port 1, so the next request cannot
        // reach a server.
        EnvironmentManager.getInstance().setEnvironment("http://127.0.0.1:1");
        // autoRefresh must report that it started a refresh.
        assertTrue(layout.autoRefresh());
        // Advances the main looper's clock by one second so the refresh's posted work and its
        // failure can run. The check then passes a 100 millisecond Duration to Wait.until and
        // asserts its result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Wait.until(Duration.ofMillis(100), () -> layout.getState() == RefreshState.None));
    }
}
