package com.sollenex.android.base;

import com.rensara.framework.state.StateManager;

/**
 * Robolectric makes a new application for each test in one process, while the RxJava 1 error
 * handler that AppInitState registers can be set once a process. Tests of the started app clear it
 * and finish the first state when an earlier test's application holds it.
 */
public final class AppStart {

    private AppStart() {
    }

    public static void ensureStarted() {
        if (!StateManager.tryState(0)) {
            rx.plugins.RxJavaPlugins.getInstance().reset();
            StateManager.instance.setState(0, null);
        }
    }
}
