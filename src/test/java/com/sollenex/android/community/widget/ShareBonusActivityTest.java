/*
 * Drives ShareBonusActivity end to end: the test signs in through AppStart and registers a
 * local-broadcast receiver for the action named in the JSBridge extra. It then starts the page
 * with a bonus amount, a status id and a user name, and checks the amount shown. Finally it taps
 * share and waits until the receiver has recorded a state. setUp and tearDown must pair, so that
 * the signed-in session and the environment switch are undone before the next test.
 */
package com.sollenex.android.community.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A won red packet is shared as a comment with the text the stand-in offers; the page that
 * asked hears of it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBonusActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void sharingPostsACommentAndTellsTheAskingPage() throws Exception {
        // The receiver fills this list. The test waits for it to become non-empty instead of
        // checking right after the click, because the share result arrives asynchronously.
        List<String> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("state_key"));
            }
        }, new IntentFilter("bonus_shared"));
        // The amount is in hundredths: 1234 is expected to show as 12.34 in tv_got_bonus. The
        // JSBridge extra names the broadcast action that the page sends its result on, and it
        // matches the filter registered above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBonusActivity.class)
                .putExtra(ShareBonusActivity.EXTRA_BONUS_AMOUNT, 1234L)
                .putExtra(ShareBonusActivity.EXTRA_BONUS_STATUS_ID, 5999L)
                .putExtra(ShareBonusActivity.EXTRA_BONUS_USER_NAME, "bob")
                .putExtra("JSBridge", "bonus_shared");
        ShareBonusActivity page = Robolectric.buildActivity(ShareBonusActivity.class, intent).setup().get();
        assertEquals("你抢到了12.34元红包", ((TextView) page.findViewById(R.id.tv_got_bonus)).getText().toString());

        page.findViewById(R.id.tv_share).performClick();
        Wait.until(() -> !states.isEmpty());
        assertEquals("[success]", states.toString());
        // After reporting success, the page finishes itself.
        assertTrue(page.isFinishing());
    }
}
