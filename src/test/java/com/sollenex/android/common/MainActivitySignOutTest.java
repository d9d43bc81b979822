/*
 * Checks that after a sign-out the unread badge on MainActivity hides once the screen resumes, and
 * stays hidden on a newly opened screen. The signed-in session from startSignedIn is expected to
 * show 7 unread. tearDown signs out and restores production, so later tests start signed out.
 */
package com.sollenex.android.common;

import android.view.View;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.gear.account.AccountSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** After a sign-out the main screen shows no unread count, nor does one opened later. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySignOutTest {

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void theBadgeAndTheBarGoWithTheSignOut() throws Exception {
        AppStart.startSignedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(Wait.until(() -> activity.messageNotice.getVisibility() == View.VISIBLE));
        assertEquals("7", activity.messageNotice.getText().toString());

        // The session is cleared, and then the screen is paused and resumed so it reads the unread
        // state again.
        AccountSession.getInstance().clear();
        controller.pause().resume();
        assertTrue(Wait.until(() -> activity.messageNotice.getVisibility() == View.GONE));
        assertEquals(View.GONE, activity.bottomMessageNotice.getVisibility());
        // A fresh screen is built after the sign-out too, so the hidden badge cannot come only
        // from the old screen's state.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Wait.until(() -> later.messageNotice.getVisibility() == View.GONE));
    }
}
