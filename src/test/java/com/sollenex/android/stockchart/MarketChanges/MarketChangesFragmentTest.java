/*
 * Hosts the market changes fragment in a bare activity and gives it a stock, a
 * TimeSharingRepository and one change. It waits for 30 intraday points, then draws the chart on a
 * fixed-size bitmap so that exactly one labelled point is recorded. It then taps that label with
 * raw down and up touch events at the centre of its bounds. The listener must receive the very
 * change object that was passed in.
 */
package com.sollenex.android.stockchart.MarketChanges;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.stock.cache.TimeSharingRepository;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.DyNamicData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The market changes chart loads the day's intraday points from the stand-in, labels the minute
 * of a change with its stock, and a tap on the label reports that change.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketChangesFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void labelsAChangeAndReportsItsTap() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment is added, because commitNow inflates its views with
        // the activity's theme.
        activity.setTheme(R.style.SNB_Theme);
        MarketChangesFragment fragment = new MarketChangesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final List<DyNamicData> tapped = new ArrayList<>();
        fragment.setClickListener(new MarketChangesView.OnDynamicClickListener() {
            public void onChartClick(View v) {
            }

            public void onChangeClick(DyNamicData data) {
                tapped.add(data);
            }
        });
        ChartStock stock = new ChartStock();
        stock.setSymbol("SH600519");
        stock.setType(11);
        stock.setTickSize(0.01);
        fragment.setStock(stock);
        // The AliveCheck given to the repository returns true on every call.
        fragment.setApiClient(new TimeSharingRepository(new AliveCheck() {
            public boolean isAlive() {
                return true;
            }
        }));
        // The 10th point of the seeded day, 9:40.
        DyNamicData change = new Gson().fromJson("{\"timestamp\":1765849200000,\"color\":\"red\","
                + "\"stocks\":[{\"symbol\":\"SH600519\",\"name\":\"Moutai\"}]}", DyNamicData.class);
        fragment.setChangesList(Collections.singletonList(change));
        fragment.setTimestamp(1765849200000L);
        MarketChangesView view = fragment.chartView;
        // This wait is not asserted. The assertEquals below reports the actual size if loading
        // stops short.
        Wait.until(() -> view.getData().size() == 30);
        assertEquals(30, view.getData().size());

        // drawnPoints is read only after an exact 720 by 400 measure, layout and draw, so the
        // label has real bounds to tap.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 400);
        view.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
        assertEquals(1, view.drawnPoints.size());
        float x = view.drawnPoints.get(0).bounds.centerX();
        float y = view.drawnPoints.get(0).bounds.centerY();
        // Both events share one down time, and the up comes 50 ms later at the same point, making
        // a short tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The == check requires the same change instance that was passed in, not an equal copy.
        assertTrue(tapped.size() == 1 && tapped.get(0) == change);
    }
}
