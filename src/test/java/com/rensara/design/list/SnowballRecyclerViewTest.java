/*
 * Robolectric tests that drag a SnowballRecyclerView by sending touch events to its refresh
 * layout, and that count the listener's onRefresh and onLoadMore calls. setUp builds the list with
 * header, footer, layout manager and both features switched on, then attaches it to a started
 * activity. drag plays one down, four moves and one up, then lets a second of looper time pass so
 * delayed work finishes before the header or footer text is read.
 */
package com.rensara.design.list;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rensara.design.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recycler view's pull-down refresh and pull-up load more reach its listener, and the header
 * and footer show each state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnowballRecyclerViewTest {

    private Activity activity;
    private SnowballRecyclerView list;
    private SnowballLoadFooter footer;
    private SnowballRefreshHeader header;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SnowballRecyclerView(activity);
        header = new SnowballRefreshHeader(activity);
        footer = new SnowballLoadFooter(activity);
        list.setRefreshHeader(header);
        list.setRefreshFooter(footer);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setEnableRefresh(true);
        list.setEnableLoadMore(true);
        list.setListener(new RefreshLoadListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each move goes a quarter of the way. From 10 to 600, y takes 157.5, 305, 452.5 and 600, all
     * with the same down time and an x of 100.
     */
    private void drag(float fromY, float toY) {
        View layout = list.findViewById(R.id.layout_refresh);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            float y = fromY + (toY - fromY) * i / 4;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
        // idleFor advances the main looper's clock by one second and runs callbacks posted with a
        // delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View parent) {
        return ((TextView) parent.findViewById(R.id.tv_desc)).getText().toString();
    }

    @Test
    public void pullingDownRefreshes() {
        drag(10, 600);

        assertEquals(1, refreshes);
        assertEquals(0, loads);
        assertEquals(activity.getString(R.string.design_text_refreshing), text(header));
    }

    @Test
    public void pullingUpLoadsMoreUntilThereIsNoMore() {
        drag(600, 10);
        assertEquals(1, loads);
        assertEquals(activity.getString(R.string.design_text_loading), text(footer));

        // Calling setUp again builds a new list, header and footer, so the second drag starts
        // fresh with only hasMore switched off.
        loads = 0;
        setUp();
        list.setHasMore(false);
        drag(600, 10);
        // With no more data, the upward drag reaches no listener and the footer shows the
        // load-empty text.
        assertEquals(0, loads);
        assertEquals(activity.getString(R.string.design_text_load_empty), text(footer));
    }
}
