package com.sollenex.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test set-up (registered in META-INF/services): before each test's application starts, stops the
 * background work that an earlier test's application scheduled. The app's Rx schedulers live as
 * long as the JVM, so a delayed load or retry from one test would otherwise run inside the next
 * test, against an environment that is already gone. ButterKnife's click debounce is re-armed too:
 * the runnable that re-arms it after a click is posted on a looper that ends with its test.
 */
public class BackgroundWorkReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        rx.schedulers.Schedulers.shutdown();
        rx.schedulers.Schedulers.start();
        io.reactivex.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.start();
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
