/*
 * Checks that an AppLifecycleObserver on a hand-driven lifecycle clears AppEngine's foreground
 * flag when that lifecycle stops. The engine is a shared singleton, so the test first sets the
 * flag to true; the result then does not depend on state left by other tests. ON_START keeps the
 * flag true and ON_STOP turns it false.
 */
package com.example.applifecycle;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import com.sollenex.android.base.AppEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * When the app's process goes to the background, the engine no longer counts as in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLifecycleObserverTest {

    @Test
    public void stoppingTheProcessLeavesTheForeground() {
        // The one-element array lets the anonymous owner return a registry that is built after it,
        // because the registry's constructor needs the owner.
        final LifecycleRegistry[] registry = new LifecycleRegistry[1];
        LifecycleOwner process = new LifecycleOwner() {
            @Override
            public Lifecycle getLifecycle() {
                return registry[0];
            }
        };
        registry[0] = new LifecycleRegistry(process);
        registry[0].addObserver(new AppLifecycleObserver());
        AppEngine.getInstance().setForeground(true);

        registry[0].handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(AppEngine.getInstance().isForeground());
        registry[0].handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(AppEngine.getInstance().isForeground());
    }
}
