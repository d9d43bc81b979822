/*
 * Opens MarginTradingListActivity for the HK exchange area and checks its action-bar title and its
 * two-page ViewPager. It then closes the header tip and builds a second activity from the same
 * intent, which must also start with the tip gone. setUp and tearDown wrap each test in
 * AppStart.startWithStandIn and AppStart.backToProduction, and JUnit runs the @After step even
 * when an assertion fails.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The marginable stocks of a market: its financing and securities lists, and a tip that stays
 * closed once closed.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginTradingListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void showsTheMarketsTwoListsAndTheTipStaysClosed() {
        MarginTradingListActivity first = open();
        // The title is a TextView set as the action bar's custom view, so it is read from there
        // rather than from the activity title.
        assertEquals("港股两融标的", ((TextView) first.getSupportActionBar().getCustomView()).getText().toString());
        assertEquals(2, ((ViewPager) first.findViewById(R.id.margin_trade_view_pager)).getAdapter().getCount());
        // The close button sits in the tip header; the check that follows is on the tip's
        // container, which is what gets hidden.
        first.findViewById(R.id.warrant_about_header_close).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.margin_trade_header_tip_container).getVisibility());

        // A fresh instance built by open() still has the tip gone, so the closed state outlives
        // the first activity and is not only a view change.
        assertEquals(View.GONE, open().findViewById(R.id.margin_trade_header_tip_container).getVisibility());
    }

    private static MarginTradingListActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarginTradingListActivity.class)
                .putExtra("EXTRA_EXCHANGE_AREA", "HK");
        MarginTradingListActivity activity = Robolectric.buildActivity(MarginTradingListActivity.class, intent).setup().get();
        // Idling the main looper runs work posted during creation before the caller inspects any
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
