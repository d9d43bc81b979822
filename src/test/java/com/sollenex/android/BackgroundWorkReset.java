package com.sollenex.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test set-up (registered in META-INF/services): before each test's application starts, stops the
 * background work that an earlier test's application scheduled. The app's Rx schedulers live as
 * long as the JVM, so a delayed load or retry from one test would otherwise run inside the next
 * test, against an environment that is already gone.
 */
public class BackgroundWorkReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        rx.schedulers.Schedulers.shutdown();
        rx.schedulers.Schedulers.start();
        io.reactivex.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.start();
    }
}
