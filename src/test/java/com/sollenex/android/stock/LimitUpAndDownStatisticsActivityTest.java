/*
 * Tests the limit-up/down statistics page, which hosts three parts in separate containers: the
 * distribution, the limit counts with their chart, and the making-money line. Each test opens the
 * activity and waits until a known count shows in a part. It then checks more figures, changes the
 * period through the popup, presses the chart, or follows the headings to other screens. The text
 * helper reads any TextView below a given root.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stock.fragment.UpDownBreakFragment;
import com.sollenex.android.stock.view.PressLineChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The limit-up/down statistics page: distribution, limit counts and the making-money effect. */
@RunWith(RobolectricTestRunner.class)
public class LimitUpAndDownStatisticsActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Casts whatever view has the id to TextView, so it must only be used with text views.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStandInsFiguresAndSwitchesToTheMonth() throws Exception {
        LimitUpAndDownStatisticsActivity activity = Robolectric.buildActivity(LimitUpAndDownStatisticsActivity.class).setup().get();
        View distribution = activity.findViewById(R.id.fl_distribution_container);
        View statistic = activity.findViewById(R.id.fl_statistic_container);
        View money = activity.findViewById(R.id.fl_make_money_container);

        // The assertion fails if the count never reaches 2670 within the wait.
        assertTrue(Wait.until(() -> text(distribution, R.id.tv_up_number).equals("2670")));
        assertEquals("68", text(distribution, R.id.tv_harden_number));
        assertTrue(Wait.until(() -> text(statistic, R.id.limit_up_count).equals("涨停 59")));
        assertEquals("炸板 12", text(statistic, R.id.fade_limit_up_count));
        // Waits for the "--" to go, which marks the figure as not loaded yet.
        Wait.until(() -> !text(money, R.id.info_one).contains("--"));
        // The first argument puts the actual text in the failure message.
        assertTrue(text(money, R.id.info_one), text(money, R.id.info_one).startsWith("昨日涨停今日平均涨幅 ") && !text(money, R.id.info_one).contains("--"));

        // The period menu: the month option loads the daily series.
        statistic.findViewById(R.id.select_layout).performClick();
        // Lets the click's popup show so the application shadow can return it as the latest popup.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The option tagged "1d" is the month choice, which the menu label then shows as 月.
        popup.getContentView().findViewWithTag("1d").performClick();
        // The count changes from 59 to 62 once the month's series has loaded.
        assertTrue(Wait.until(() -> text(statistic, R.id.limit_up_count).equals("涨停 62")));
        assertEquals("月", text(statistic, R.id.select_text_view));
    }

    @Test
    public void pressingTheChartShowsThatPointsCounts() throws Exception {
        LimitUpAndDownStatisticsActivity activity = Robolectric.buildActivity(LimitUpAndDownStatisticsActivity.class).setup().get();
        View statistic = activity.findViewById(R.id.fl_statistic_container);
        // Waits for data first, because pressing the chart before it has points would select
        // nothing.
        assertTrue(Wait.until(() -> text(statistic, R.id.limit_up_count).equals("涨停 59")));
        PressLineChartView chart = (PressLineChartView) statistic.findViewById(R.id.press_line_chart);
        // A fixed 1000 by 400 layout gives the chart a width to map the touch x onto points.
        chart.layout(0, 0, 1000, 400);

        // The first point (left edge): the right-hand press view shows its counts.
        long now = SystemClock.uptimeMillis();
        // A press at x = 1, the left edge, picks point 0.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 100f, 0));
        assertEquals(0, chart.getPressIndex());
        // At x = 1 the press view on the right-hand side is the one that shows the counts.
        View right = chart.pressViewAt(1f);
        assertEquals("20", text(right, R.id.right_limit_up_count));
        assertEquals("30", text(right, R.id.right_once_limit_up_count));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 100f, 0));
        // Lifting the touch clears the press index to -1.
        assertEquals(-1, chart.getPressIndex());
    }

    @Test
    public void theHeadingsOpenTheChangeListsAndYesterdaysLimitUps() throws Exception {
        LimitUpAndDownStatisticsActivity activity = Robolectric.buildActivity(LimitUpAndDownStatisticsActivity.class).setup().get();
        View statistic = activity.findViewById(R.id.fl_statistic_container);
        assertTrue(Wait.until(() -> text(statistic, R.id.limit_up_count).equals("涨停 59")));
        // Tapping the statistic title starts the change-statistics screen with extra_type "up".
        statistic.findViewById(R.id.title).performClick();
        Intent changes = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeStatisticsActivity.class.getName(), changes.getComponent().getClassName());
        assertEquals("up", changes.getStringExtra("extra_type"));

        // Built from the recorded intent, so it gets the same extras the title click passed.
        ChangeStatisticsActivity list = Robolectric.buildActivity(ChangeStatisticsActivity.class, changes).setup().get();
        // Runs main-looper work due within 200 ms before the pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(0, ((android.support.v4.view.ViewPager) list.findViewById(R.id.change_statistics_view_pager)).getCurrentItem());

        // The last-limit-up screen has to host an UpDownBreakFragment in its detail container.
        LastLimitUpActivity last = Robolectric.buildActivity(LastLimitUpActivity.class).setup().get();
        assertTrue(last.getSupportFragmentManager().findFragmentById(R.id.last_up_to_top_detail_fragment) instanceof UpDownBreakFragment);
    }
}
