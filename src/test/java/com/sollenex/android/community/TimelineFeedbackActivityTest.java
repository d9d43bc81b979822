/*
 * Launches TimelineFeedbackActivity for timeline row 6010 with one reason, taps that reason's
 * text, and checks that a local FEEDBACK_DELETE broadcast carries the row id and that the activity
 * finishes. The broadcast is caught by a receiver registered on LocalBroadcastManager before the
 * launch. The reason view is found by searching the window's view tree for its text.
 */
package com.sollenex.android.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.model.TimelineFeedback;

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

/**
 * The "not interested" panel of a timeline row: a chosen reason is reported and the row dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineFeedbackActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Does a depth-first search for the first TextView whose text equals the string; for views
     * that are not ViewGroups the loop ends at once, and null means no match anywhere below.
     */
    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text with the same characters
        // still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aChosenReasonDropsTheRow() throws Exception {
        // A one-element array lets the anonymous receiver store the received id; 0 means nothing
        // has arrived yet, and -1 would mean the broadcast came without the id extra.
        long[] dropped = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dropped[0] = intent.getLongExtra("extra_feedback_id", -1);
            }
        }, new IntentFilter("com.sollenex.android.user.FEEDBACK_DELETE"));
        ArrayList<TimelineFeedback> reasons = new ArrayList<>();
        reasons.add(new TimelineFeedback(1, "不感兴趣", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimelineFeedbackActivity.class)
                .putExtra("extra_timeline_id", 6010L).putParcelableArrayListExtra("extra_feedback", reasons);
        TimelineFeedbackActivity activity = Robolectric.buildActivity(TimelineFeedbackActivity.class, intent).setup().get();

        assertEquals("选择理由，精准屏蔽", ((TextView) activity.findViewById(R.id.common_action_bar_title)).getText().toString());
        View reason = find(activity.getWindow().getDecorView(), "不感兴趣");
        reason.performClick();
        // Waits until the receiver has stored an id, as the report and its broadcast may complete
        // after the click returns.
        Wait.until(() -> dropped[0] != 0);
        assertEquals(6010L, dropped[0]);
        assertTrue(activity.isFinishing());
    }
}
