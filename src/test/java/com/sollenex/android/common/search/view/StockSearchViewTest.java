/*
 * Builds a StockSearchView by hand in a bare AppCompatActivity and listens for the followStock
 * local broadcast that the view sends after each follow change. The outcome of each click is known
 * only once its broadcast arrives, so the test polls the list of received messages rather than the
 * buttons.
 */
package com.sollenex.android.common.search.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A found stock's follow button follows and unfollows it through the stand-in, and tells the
 * other search lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StockSearchViewTest {

    /**
     * Each entry is symbol=followed from one broadcast, in arrival order.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void followButtonTogglesThroughTheServer() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Registered before any click so that both broadcasts are caught; the action string and
        // extra names must match what the view sends.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("extra_symbol") + "=" + intent.getBooleanExtra("extra_followed", false));
            }
        }, new IntentFilter("com.sollenex.android.action.followStock"));
        StockSearchView view = new StockSearchView(activity);
        // With display-follow on, the follow button is expected to show; the highlight keyword is
        // a part of the symbol.
        view.setDisplayFollow(true);
        view.setHighlight(true, "600519");
        Stock stock = new Stock("Kweichow Moutai", "SH600519");
        view.setStock(stock);
        assertEquals(View.VISIBLE, view.findViewById(R.id.follow_btn).getVisibility());

        // The same add_attention view is clicked both times; whether follow_btn or followed_btn is
        // visible tells the current state.
        view.findViewById(R.id.add_attention).performClick();
        assertTrue(Wait.until(() -> told.size() == 1));
        assertEquals(View.VISIBLE, view.findViewById(R.id.followed_btn).getVisibility());
        view.findViewById(R.id.add_attention).performClick();
        assertTrue(Wait.until(() -> told.size() == 2));
        // A false after a true shows that the second click unfollowed rather than following twice.
        assertEquals("[SH600519=true, SH600519=false]", told.toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.follow_btn).getVisibility());
    }
}
