/*
 * Opens PublicTimelineFragmentV2 inside SingleFragmentActivity against the backend from
 * AppStart.startWithStandIn. It finds the recommend page among the home fragment's child fragments
 * and reads that page's RecyclerView and PublicTimelineAdapterV2 data. Loading is asynchronous, so
 * the tests wait on the adapter's data. They also force a measure and a layout of 480 by 4000
 * pixels before looking at views, so that rows get bound. The tests cover paging, the close
 * button's feedback screen, a tap on the last-seen marker, a font-size change and the error shown
 * when the server cannot be reached.
 */
package com.sollenex.android.publictimeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.TimelineFeedbackActivity;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.TimelineFeedback;
import com.sollenex.android.publictimeline.core.PublicTimelineFragmentV2;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayout;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home timeline: its recommend tab loads the stand-in's rows eight at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicTimelineFragmentV2Test {

    /**
     * Set by openRecommendList and read by recommendPage and the tests, so openRecommendList must
     * run first in each test.
     */
    private SingleFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private RecyclerView openRecommendList() throws InterruptedException {
        activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), PublicTimelineFragmentV2.class)).setup().get();
        // Pages are created after the activity is set up, so the page and its view are polled at
        // 100 ms intervals before the list is looked up.
        Wait.until(Duration.ofMillis(100), () -> recommendPage() != null && recommendPage().getView() != null);
        return recommendPage().getView().findViewById(R.id.list);
    }

    private Fragment recommendPage() {
        for (Fragment home : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                // The recommend page is picked out by category 200, not by its position in the
                // pager.
                if (page instanceof PublicTimelineItemFragmentV2 && ((PublicTimelineItemFragmentV2) page).category.getCategory() == 200) {
                    return page;
                }
            }
        }
        return null;
    }

    private static List<PublicTimeline> rows(RecyclerView list) {
        return ((PublicTimelineAdapterV2) list.getAdapter()).getData();
    }

    /**
     * Searches depth first for a TextView whose text contains the given string anywhere under the
     * view.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsTheStandInsRowsAndLoadsTheNextPage() throws Exception {
        RecyclerView list = openRecommendList();
        // Eight rows make the first page. The list may already hold more, so the wait checks for
        // at least eight.
        Wait.until(Duration.ofMillis(100), () -> rows(list).size() >= 8);

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals("头条", pager.getAdapter().getPageTitle(0));
        // Ids run downward from 6010, and after paging the last row is 6001: ten rows in all,
        // eight from the first load and two from the second.
        assertEquals(6010, rows(list).get(0).getTimelineId());
        list.measure(0, 0);
        // A 4000-pixel-tall layout puts every loaded row on screen, so views exist for the text
        // checks below.
        list.layout(0, 0, 480, 4000);
        assertTrue(shows(list, "Gross margin held at 91% this quarter."));
        assertTrue(shows(list, "Bought more Tencent at the open."));
        // Scrolling to the last row starts the next page load, which brings the count from 8 to
        // 10.
        list.scrollToPosition(rows(list).size() - 1);
        Wait.until(Duration.ofMillis(100), () -> rows(list).size() == 10);
        assertEquals(6001, rows(list).get(rows(list).size() - 1).getTimelineId());
    }

    @Test
    public void aRowsCloseOpensItsFeedbackReasons() throws Exception {
        RecyclerView list = openRecommendList();
        Wait.until(Duration.ofMillis(100), () -> rows(list).size() >= 8);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The second row (5002's), whose reasons the stand-in gives: the case shown ends with a foot
        // whose last button is the close.
        assertEquals(6009, rows(list).get(1).getTimelineId());
        // Adapter positions count header views, so the second data row sits at the header count
        // plus 1.
        int position = ((PublicTimelineAdapterV2) list.getAdapter()).getHeaderLayoutCount() + 1;
        ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only the TimeLineItemLayout child that is visible is used. Its last child is taken
            // as the foot, and the foot's last child as the close button.
            if (row.getChildAt(i) instanceof TimeLineItemLayout && row.getChildAt(i).getVisibility() == View.VISIBLE) {
                ViewGroup shown = (ViewGroup) row.getChildAt(i);
                ViewGroup foot = (ViewGroup) shown.getChildAt(shown.getChildCount() - 1);
                foot.getChildAt(foot.getChildCount() - 1).performClick();
            }
        }
        // Idling runs anything the click posted, before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        List<TimelineFeedback> reasons = feedback.getParcelableArrayListExtra("extra_feedback");
        assertEquals("不感兴趣", reasons.get(0).getReason());
        // The feedback screen receives both the list of reasons and the id of the row that was
        // closed.
        assertEquals(6009, feedback.getLongExtra("extra_timeline_id", 0));
    }

    @Test
    public void aTapOnTheLastSeenMarkerRefreshes() throws Exception {
        RecyclerView list = openRecommendList();
        Wait.until(Duration.ofMillis(100), () -> rows(list).size() >= 8);
        AtomicBoolean refreshed = new AtomicBoolean();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.set(true);
            }
        }, new IntentFilter("INTENT_TIME_LINE_RESET_REFRESH_COUNT"));
        // A row with category 9997 serves here as the last-seen marker. It is inserted at data
        // index 1, which is adapter position header count plus 1 below.
        PublicTimeline marker = new PublicTimeline();
        marker.setCategory(9997);
        ((PublicTimelineAdapterV2) list.getAdapter()).addData(1, marker);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // the marker's text fills its row: a finger on it taps the row
        View row = list.findViewHolderForAdapterPosition(((PublicTimelineAdapterV2) list.getAdapter()).getHeaderLayoutCount() + 1).itemView;
        // A down and an up at the same time and place, 240 by 10 inside the row, make a tap
        // without going through the view's long-press timing.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 10, 0));
        // The receiver sets the flag when the tap broadcasts INTENT_TIME_LINE_RESET_REFRESH_COUNT.
        Wait.until(Duration.ofMillis(100), refreshed::get);
        assertTrue(refreshed.get());
    }

    @Test
    public void aNewFontSizeReachesTheShownRows() throws Exception {
        RecyclerView list = openRecommendList();
        Wait.until(Duration.ofMillis(100), () -> rows(list).size() >= 8);
        // The font level is written to preferences, and the shown rows are expected to pick it up.
        // Level 3's title size in sp is converted to pixels so it can be compared with
        // getTextSize.
        SnowballPreferences.putInt(activity, activity.getString(R.string.key_font_size_level), 3);
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, FontSizeUtil.getTitleTextSize(3),
                activity.getResources().getDisplayMetrics());
        // Each poll lays the list out again, so that a rebind can apply the new size before
        // textSize reads it.
        assertTrue(Wait.until(Duration.ofMillis(100), () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            return textSize(list, "Bought more Tencent at the open.") == large;
        }));
    }

    /** The size of the first text view under the view that shows the text; 0 for none. */
    private static float textSize(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return ((TextView) view).getTextSize();
        }
        // The loop condition also checks for ViewGroup, so a plain view without the text falls
        // through and returns 0.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            float size = textSize(((ViewGroup) view).getChildAt(i), text);
            if (size > 0) {
                return size;
            }
        }
        return 0;
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() throws Exception {
        // Starting a backend, stopping it and then using it as the environment gives an address
        // where nothing listens, so the timeline request cannot connect.
        BackendStandIn gone = BackendStandIn.start();
        gone.stop();
        gone.useAsEnvironment();
        RecyclerView list = openRecommendList();
        // The error text appears in the adapter's empty view, not as a row, so the data stays
        // empty.
        Wait.until(Duration.ofMillis(100), () -> "网络不可用，请检查网络连接是否正常".contentEquals(
                ((TextView) ((PublicTimelineAdapterV2) list.getAdapter()).getEmptyView().findViewById(R.id.empty_desc)).getText()));

        assertEquals("网络不可用，请检查网络连接是否正常",
                ((TextView) ((PublicTimelineAdapterV2) list.getAdapter()).getEmptyView().findViewById(R.id.empty_desc)).getText().toString());
        assertTrue(rows(list).isEmpty());
    }
}
