/*
 * Walks the signed-in user guide from the topic list, to the recommendations, to the closing hint.
 * Each wait is given Duration.ofMillis(100) because topics and recommendations arrive after the
 * call that asks for them. The grid is looked up again inside the second wait because it may not
 * exist until the next step shows. Each test starts signed in and ends signed out, so the guide's
 * account state does not carry over.
 */
package com.sollenex.android.common;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user guide: a picked topic is followed and the recommendations come, all selected; a
 * deselected one stays out, "complete" shows the hint and "start" ends the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void aPickedTopicLeadsToTheRecommendationsAndTheHint() throws Exception {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        ListView topics = guide.findViewById(R.id.lv_topic);
        Wait.until(Duration.ofMillis(100), () -> topics.getAdapter().getCount() == 2);
        assertEquals("dividends", topics.getAdapter().getItem(0));
        topics.performItemClick(null, 0, 0);
        guide.findViewById(R.id.tv_next).performClick();

        Wait.until(Duration.ofMillis(100), () -> {
            GridView shown = guide.findViewById(R.id.gv_recommend);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > 0;
        });
        GridView grid = guide.findViewById(R.id.gv_recommend);
        // There are five recommendations, with bob at position 0 and Consumer leaders at position
        // 4.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("bob", grid.getAdapter().getItem(0));
        assertEquals("Consumer leaders", grid.getAdapter().getItem(4));
        // Clicks the row view built for position 0. Every item starts selected, so one click must
        // leave it deselected.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertFalse(((com.sollenex.android.community.adapter.UserGuideRecommendAdapter) grid.getAdapter()).isSelected(0));

        guide.findViewById(R.id.tv_complete).performClick();
        // Idling runs whatever the complete click posted to the main looper, before tv_start is
        // looked up and checked as shown.
        shadowOf(Looper.getMainLooper()).idle();
        View start = guide.findViewById(R.id.tv_start);
        assertTrue(start.isShown());
        start.performClick();
        assertTrue(guide.isFinishing());
    }
}
