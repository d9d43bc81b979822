/*
 * Runs AppDataSyncer against the BackendStandIn server that setUp starts before each test. One
 * test signs in and runs the deferred start, then waits for the feature switches it stores. One
 * counts the broadcasts sent when trade accounts are refreshed, signed out and then signed in. One
 * calls the private timezone sync through reflection. tearDown restores the default time zone,
 * signs out and returns to production, since all of these persist beyond a test.
 */
package com.sollenex.android.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.data.preferences.ClientPreferences;
import com.sollenex.android.base.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's data sync against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataSyncerTest {

    /**
     * Captured when the test instance is built, before any test changes the default, so that
     * tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void theDeferredStartLoadsTheFeatureSwitches() throws Exception {
        AppStart.startSignedIn();
        AppEngine.getInstance().initDeferred();
        // The switches arrive from the server asynchronously, so the test polls until the bonus
        // switch reads true. The arguments are defaults used when nothing is stored, so each
        // assertion expects the opposite of its default.
        Wait.until(() -> AppPreferences.getBonusSwitch(false));
        assertTrue(AppPreferences.getBonusSwitch(false));
        assertFalse(AppPreferences.getPaidMentionAvailability(true));
        assertTrue(ConfigManager.getInstance().isSearchSuggestEnabled());
    }

    @Test
    public void theSimulatedAccountsAreAskedForOnlyWhenSignedIn() throws Exception {
        List<String> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.sollenex.android.action.updateBrokerList");
        filter.addAction("com.sollenex.android.action.updateSimulateAccountList");
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);

        new AppDataSyncer().refreshTradeAccountsAndBroadcast();
        shadowOf(Looper.getMainLooper()).idle();
        // Signed out, a refresh sends a single broadcast.
        assertEquals(1, sent.size());

        AppStart.startSignedIn();
        new AppDataSyncer().refreshTradeAccountsAndBroadcast();
        shadowOf(Looper.getMainLooper()).idle();
        // Signed in, the refresh adds two more broadcasts, and the first of them is the simulated
        // account list update.
        assertEquals(3, sent.size());
        assertEquals("com.sollenex.android.action.updateSimulateAccountList", sent.get(1));
    }

    @Test
    public void theTimezoneGoesUpInWholeHoursWhenItDiffersFromTheStoredOne() throws Exception {
        // syncTimezoneOffset is private, so it is reached through reflection with setAccessible.
        Method sync = AppDataSyncer.class.getDeclaredMethod("syncTimezoneOffset");
        sync.setAccessible(true);
        // Kolkata is five and a half hours ahead of UTC; the stored 5 shows that the half hour is
        // dropped.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        sync.invoke(new AppDataSyncer());
        Wait.until(() -> ClientPreferences.getTimezoneOffset(null) == 5);
        assertEquals(5, ClientPreferences.getTimezoneOffset(null));

        // A half-hour zone west of UTC; the value expected after syncing is -3.
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
        sync.invoke(new AppDataSyncer());
        Wait.until(() -> ClientPreferences.getTimezoneOffset(null) == -3);
        assertEquals(-3, ClientPreferences.getTimezoneOffset(null));
    }
}
