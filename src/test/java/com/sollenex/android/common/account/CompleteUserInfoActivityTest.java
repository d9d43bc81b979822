/*
 * Counts ACTION_ERROR broadcasts from CompleteUserInfoActivity across a configuration change and
 * then across a real teardown. The receiver is registered before the activity is built so that no
 * broadcast is missed. The main looper is drained after each lifecycle step because
 * LocalBroadcastManager delivers through a handler on that looper.
 */
package com.sollenex.android.common.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile step that a new user fills in: only leaving it unsaved tells the opener it was abandoned. */
@RunWith(RobolectricTestRunner.class)
public class CompleteUserInfoActivityTest {

    @Test
    public void turningTheScreenIsNoAbandonButLeavingIs() {
        // Atomic so that the anonymous receiver can add to a final local; it holds one count per
        // ACTION_ERROR received.
        final AtomicInteger abandoned = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                abandoned.incrementAndGet();
            }
        }, new IntentFilter(CompleteUserInfoActivity.ACTION_ERROR));
        ActivityController<CompleteUserInfoActivity> screen = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup();

        // recreate() destroys and rebuilds the activity as a rotation does, so a broadcast sent
        // during that destroy would show up here as a count of 1.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, abandoned.get());

        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, abandoned.get());
    }
}
