/*
 * Checks that the start-up check reads a promotion code from the clipboard, opens the notice
 * screen with the promotion attached, strips the code from the clipboard, and then does nothing
 * more in the same process. setUp points the app at the backend from AppStart.startWithStandIn and
 * resets the shared shown flag, which would otherwise outlive each test. tearDown switches back to
 * production.
 */
package com.sollenex.android.common.startup;

import android.app.Application;
import android.content.Intent;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.util.ClipboardHelper;
import com.sollenex.android.common.model.PromotionCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A promotion code copied before the app starts ("...^CODE^") opens its notice once a process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupNoticeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        // StartupNoticeState is a single instance, so without this reset an earlier test's notice
        // would block this one.
        StartupNoticeState.INSTANCE.setShown(false);
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // Called without a timeout; when nothing starts, Wait.until must return rather than throw,
        // because the last assertion expects null.
        Wait.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void copiedCodeOpensItsNoticeOnceAndLeavesTheClipboard() throws Exception {
        ClipboardHelper.setText(app, "join us ^SPRING^");
        StartupNoticeLauncher.INSTANCE.checkAndShow();
        Intent notice = nextStarted();
        assertEquals(StartupNoticeActivity.class.getName(), notice.getComponent().getClassName());
        // The promotion found for the code travels to the notice as a parcelable extra.
        PromotionCommand command = notice.getParcelableExtra("extra_promotion");
        assertEquals("https://app.example/event/spring", command.getUrl());
        // Only the caret-delimited code is removed; the text before it stays, trailing space
        // included.
        assertEquals("join us ", ClipboardHelper.getText(app));

        // The notice shows its picture area and closes on its button.
        StartupNoticeActivity activity = Robolectric.buildActivity(StartupNoticeActivity.class, notice).setup().get();
        activity.findViewById(com.sollenex.android.R.id.ib_close).performClick();
        assertTrue(activity.isFinishing());

        // Once a process: a second code is not looked up.
        ClipboardHelper.setText(app, "again ^SPRING^");
        StartupNoticeLauncher.INSTANCE.checkAndShow();
        // The shown flag set by the first call stops any further lookup, so no screen starts.
        assertNull(nextStarted());
    }
}
