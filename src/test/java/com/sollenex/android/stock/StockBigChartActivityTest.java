/*
 * Shows that StockBigChartActivity takes its stock from the StockHolder singleton, not from the
 * intent. The quote list is filled before the activity is built, and MessageService is bound
 * through the application shadow. The test waits for 30 intraday points in the KlineConfigFragment
 * and checks the stock name. It then clicks the day tab and waits for 40 points on the K-line
 * view. Finally it checks the fragment's period and the tab's selected state.
 */
package com.sollenex.android.stock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.android.stockchart.fragment.KlineConfigFragment;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen chart opens on the stock handed to it with its intraday chart from the
 * stand-in, and its day tab shows the day K-line.
 */
@RunWith(RobolectricTestRunner.class)
public class StockBigChartActivityTest {

    /**
     * Used both to build the intents and to reach the shadow that registers the service binding.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void showsTheStockChartAndSwitchesToDayKline() throws Exception {
        StockQuote quote = new StockQuote(new Stock("SH600519"));
        quote.name = "Kweichow Moutai";
        quote.type = 11;
        quote.tickSize = 0.01;
        ArrayList<StockQuote> quotes = new ArrayList<>();
        quotes.add(quote);
        // The activity is built with an empty intent, so this list must hold the quote before
        // setup runs. The name set above is the one asserted later.
        StockHolder.Companion.getInstance().setStockQuotes(quotes);
        // The quote push service, bound as the system would bind it.
        MessageService service = Robolectric.setupService(MessageService.class);
        // The binder passed here comes from the service's own onBind, so the activity's
        // bindService connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.onBind(new Intent(app, MessageService.class)));
        StockBigChartActivity activity = Robolectric.buildActivity(StockBigChartActivity.class,
                new Intent(app, StockBigChartActivity.class)).setup().get();
        final KlineConfigFragment chart = (KlineConfigFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.chart_fragment_container);
        // stockChartView is null until the fragment creates it, hence the null check inside the
        // wait. 30 is the number of intraday points served.
        assertTrue(Wait.until(() -> chart.stockChartView != null && chart.stockChartView.getData().size() == 30));
        assertEquals("Kweichow Moutai", ((TextView) activity.findViewById(R.id.stockNameView)).getText().toString());

        ViewGroup tabs = activity.findViewById(R.id.periodContainerView);
        View dayTab = tabs.findViewWithTag("day");
        dayTab.performClick();
        // Day data lands in klineChartView, a different view from the intraday chart, and it holds
        // 40 points.
        assertTrue(Wait.until(() -> chart.klineChartView.getData().size() == 40));
        assertEquals("day", chart.getPeriod());
        // The selected state is on the tab's first child TextView, not on the tab itself.
        assertTrue(((TextView) ((ViewGroup) dayTab).getChildAt(0)).isSelected());
    }
}
