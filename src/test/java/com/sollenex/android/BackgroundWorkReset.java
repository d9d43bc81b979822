package com.sollenex.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test set-up (registered in META-INF/services): before each test's application starts, stops the
 * background work that an earlier test's application scheduled. The app's Rx schedulers live as
 * long as the JVM, so a delayed load or retry from one test would otherwise run inside the next
 * test, against an environment that is already gone. It also turns ButterKnife's bound clicks
 * back on (below).
 */
public class BackgroundWorkReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        rx.schedulers.Schedulers.shutdown();
        rx.schedulers.Schedulers.start();
        io.reactivex.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.start();
        // ButterKnife's bound clicks turn themselves off until a main-thread post turns them on
        // again; a test that ends before that post runs would leave every later test's clicks off.
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
