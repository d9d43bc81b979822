package com.sollenex.android.common;

import android.view.View;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.RxEventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen asks for the signed-in user's unread messages and shows their count, and the bar
 * on each change of it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUnreadTest {

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void theSignedInUsersUnreadCountShowsOnTheBadge() throws Exception {
        RxEventBus.unreadCountSubject.onNext(0);
        AppStart.startSignedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Wait.until(() -> activity.messageNotice.getVisibility() == View.VISIBLE));
        assertEquals("7", activity.messageNotice.getText().toString());

        // a lower count is news too: the bar tells of it
        RxEventBus.unreadCountSubject.onNext(4);
        assertTrue(Wait.until(() -> "4".contentEquals(activity.messageNotice.getText())));
        assertEquals("你有 4 条新消息", activity.bottomMessageNotice.getText().toString());
        assertTrue(activity.bottomMessageNotice.isShowing());
    }
}
