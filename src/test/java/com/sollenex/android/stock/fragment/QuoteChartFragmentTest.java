/*
 * Runs a QuoteChartFragment, hosted in a plain FragmentActivity, through one long test. The test
 * waits for the chart's data to fill, then switches the period. It catches the full-screen click
 * on the default EventBus through a subscriber. Last, it checks touch interception before and
 * after interactivity is turned off. Each test sits between AppStart.startWithStandIn and
 * AppStart.backToProduction, so the chart loads whatever that start sets up.
 */
package com.sollenex.android.stock.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stockchart.fragment.IndicatorSelectFragment;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stock page's chart shows the quote's intraday points from the stand-in, follows the big
 * chart's period, asks for full screen, and holds touches while not interactive.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteChartFragmentTest {

    public static class FullScreenSink {
        final List<String> symbols = new ArrayList<>();

        @Subscribe
        public void on(QuoteChartFragment.FullScreenClickEvent event) {
            symbols.add(event.symbol);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void showsTheQuotesChart() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment is added, so the fragment's views inflate against
        // it.
        activity.setTheme(R.style.SNB_Theme);
        StockQuote quote = new StockQuote(new Stock("SH600519"));
        quote.type = 11;
        quote.lastClose = 1667.16;
        QuoteChartFragment fragment = QuoteChartFragment.newInstance(quote);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        IndicatorSelectFragment chart = fragment.getIndicatorSelectFragment();
        // The chart fills asynchronously; waiting for exactly 30 points keeps the assertion from
        // reading a half-loaded list.
        Wait.until(() -> chart.stockChartView.getData().size() == 30);
        assertEquals(30, chart.stockChartView.getData().size());

        fragment.switchChartPeriod("day");
        assertEquals("day", chart.getPeriod());

        FullScreenSink sink = new FullScreenSink();
        // The sink is registered only around the click, so it holds just the one event from
        // performClick, and the list prints as "[SH600519]".
        EventBus.getDefault().register(sink);
        fragment.getView().findViewById(R.id.quote_chart_full_screen).performClick();
        EventBus.getDefault().unregister(sink);
        assertEquals("[SH600519]", sink.symbols.toString());

        // One ACTION_DOWN at (10, 10) serves both calls. While interactive, the root returns false
        // and lets the touch reach its children; after setInteractive(false) it intercepts and
        // returns true.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(((ViewGroup) fragment.getView()).onInterceptTouchEvent(down));
        fragment.setInteractive(false);
        assertTrue(((ViewGroup) fragment.getView()).onInterceptTouchEvent(down));
    }
}
