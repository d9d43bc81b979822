/*
 * Checks where the posting menus lead by clicking a menu item under Robolectric and reading the
 * intent it queued. Each test reads the target class and extras from that intent. AppStart sets up
 * either a signed-in session or a plain start, and tearDown returns to the signed-out production
 * setup after every test so no session carries over.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The posting menus open the editors for a signed-in user and the login for anyone else.
 */
@RunWith(RobolectricTestRunner.class)
public class PostMenuActivityTest {

    @After
    public void tearDown() {
        // Runs even when a test fails, so a signed-in session from one test cannot make a later
        // signed-out test pass or fail by accident.
        AppStart.signOutAndBackToProduction();
    }

    private static Intent tap(Activity menu, int item) {
        // The click must run the item's listener before the shadow is asked for the started
        // activity.
        menu.findViewById(item).performClick();
        // getNextStartedActivity removes and returns the oldest queued intent, or null if the
        // click started nothing, in which case the caller's getComponent fails with a
        // NullPointerException.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachItemOpensItsEditorWhenSignedIn() throws Exception {
        AppStart.startSignedIn();
        PostMenuActivity menu = Robolectric.buildActivity(PostMenuActivity.class).setup().get();
        Intent post = tap(menu, R.id.tv_post);
        assertEquals(PostStatusActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(3, post.getIntExtra("extra_write_type", 0));

        TimelineMenuActivity timelineMenu = Robolectric.buildActivity(TimelineMenuActivity.class).setup().get();
        assertTrue(tap(timelineMenu, R.id.tv_image).getBooleanExtra("extra_pick_image", false));
        // A freshly set-up TimelineMenuActivity is used rather than timelineMenu, so this tap does
        // not run on a menu that has already started an activity.
        Intent offer = tap(Robolectric.buildActivity(TimelineMenuActivity.class).setup().get(), R.id.tv_offer_reward);
        assertEquals(ReplierProfileActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(2, offer.getIntExtra("extra_ui_mode", 0));
    }

    @Test
    public void signedOutTheMenuOpensTheLogin() {
        AppStart.ensureStarted();
        TimelineMenuActivity menu = Robolectric.buildActivity(TimelineMenuActivity.class).setup().get();
        Intent next = tap(menu, R.id.tv_post);
        // Only rules out the editor; the exact login screen's class is not pinned down here.
        assertNotEquals(PostStatusActivity.class.getName(), next.getComponent().getClassName());
    }
}
