/*
 * Drives the splash screen under Robolectric with a signed-in session and both permissions
 * granted, and checks where it goes next: the main screen after the logo, a plain close for a
 * welcome-only launch, a permission dialog when access is denied, and an immediate jump when skip
 * is tapped. setUp writes the session and preferences that each launch reads, tearDown clears the
 * session again, and follow polls for the next started screen for the tests that must wait for it.
 */
package com.sollenex.android.common.splash;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.MainActivity;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The Robolectric application; permission grants and denials, and every started activity, are
     * recorded on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppStart.ensureStarted();
        // Both permissions are granted up front so the splash does not stop at its permission
        // dialog; the denial test revokes them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A user who signed in before and has picked the stocks to follow.
        AccountSession.getInstance().save(new Gson().fromJson("{\"access_token\":\"token-1001\",\"uid\":1001}", LoginResponse.class));
        SnowballPreferences.setFirstShowInterest(app, false);
    }

    @After
    public void tearDown() {
        // Clears the saved session so that a later test does not start signed in.
        AccountSession.getInstance().clear();
    }

    /**
     * Runs the main looper, letting the start's background step finish, until the splash starts a
     * screen or finishes.
     */
    private Intent follow(SplashActivity splash) throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local; getNextStartedActivity
        // removes the intent it returns, so the value must be kept from the same call that tested
        // it.
        Intent[] next = new Intent[1];
        // Gives up after 500 ms; the result is null when nothing was started, whether the splash
        // finished or the wait ran out.
        Wait.until(Duration.ofMillis(500), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null || splash.isFinishing());
        return next[0];
    }

    @Test
    public void logoThenMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = follow(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_first_init", false));
        assertTrue(splash.isFinishing());
        // The first start also ran the second start state on the way.
        assertTrue(com.rensara.framework.state.StateManager.tryState(1));
    }

    @Test
    public void welcomeOnlyLaunchJustCloses() throws Exception {
        Intent intent = new Intent(app, SplashActivity.class).putExtra("extra_just_show_welcome", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // No screen is started: with the welcome-only extra the splash closes without going on to
        // the main screen.
        assertNull(follow(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutPermissionsItAsksFirst() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // follow waits out its 500 ms here, since the splash neither starts a screen nor finishes
        // while the dialog is up.
        assertNull(follow(splash));
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's open button hands over to the system permission request, and
        // READ_PHONE_STATE is the first permission in that request.
        dialog.findViewById(com.sollenex.android.R.id.tv_permission_open).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(!dialog.isShowing());
        // The splash stays open, waiting for the permission result.
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void skipLeavesAtOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the main looper runs the posted start-up work; the wait that follows covers the
        // skip button getting its listener later.
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(() -> splash.findViewById(com.sollenex.android.R.id.tv_skip).hasOnClickListeners());
        splash.findViewById(com.sollenex.android.R.id.tv_skip).performClick();
        // Read straight after the click with no wait, because the skip starts the main screen
        // synchronously.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
