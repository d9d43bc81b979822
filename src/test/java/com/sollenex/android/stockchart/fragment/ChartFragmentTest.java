/*
 * Adds a chart fragment whose stock comes from its arguments bundle and waits for 30 intraday
 * points. It checks the default "1d" period and the stock's last close, then draws. It then
 * switches to the day period and checks that the K-line view replaces the intraday view with 40
 * candles, the last carrying its first moving average. render runs after each phase, so the
 * drawing code of both charts runs with real sizes.
 */
package com.sollenex.android.stockchart.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The small chart of an A-share loads its intraday points from the stand-in, and switching to
 * the day period loads and draws the day K-line with its moving averages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void loadsIntradayThenDayKline() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme);
        ChartStock stock = new ChartStock();
        stock.setSymbol("SH600519");
        stock.setType(11);
        stock.setTickSize(0.01);
        stock.setLastClose(1667.16);
        Bundle args = new Bundle();
        // The fragment reads its stock from the "extra_stock" parcelable, so the arguments are set
        // before the fragment is added.
        args.putParcelable("extra_stock", stock);
        final ChartFragment chart = new ChartFragment();
        chart.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chart).commitNow();

        assertTrue(Wait.until(() -> chart.stockChartView.getData().size() == 30));
        assertEquals("1d", chart.getPeriod());
        // The last close given on the stock reaches the intraday view unchanged, within 0.001.
        assertEquals(1667.16, chart.stockChartView.getLastClose(), 0.001);
        render(chart.chartFrame);

        chart.changePeriod("day");
        // changePeriod starts a new load, and the wait covers it before visibility is checked.
        assertTrue(Wait.until(() -> chart.klineChartView.getData().size() == 40));
        assertEquals("day", chart.getPeriod());
        assertEquals(View.VISIBLE, chart.klineChartView.getVisibility());
        assertEquals(View.GONE, chart.stockChartView.getVisibility());
        KlineData last = chart.klineChartView.getData().get(39);
        assertNotNull(last.ma1);
        // The indicator label switches to the moving-average heading once the K-line is shown.
        assertTrue(chart.dataIndicatorLabel.getText().toString().startsWith("均线"));
        render(chart.chartFrame);
    }

    /** Lays the charts out on a phone-sized frame and draws them. */
    private static void render(View frame) {
        frame.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 720, 800);
        // Drawing onto an offscreen ARGB_8888 bitmap runs the views' drawing code without a
        // window.
        frame.draw(new Canvas(Bitmap.createBitmap(720, 800, Bitmap.Config.ARGB_8888)));
    }
}
