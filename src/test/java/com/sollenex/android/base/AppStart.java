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

    /**
     * Starts the app if needed and makes the backend stand-in its server.
     */
    public static void startWithStandIn() throws java.io.IOException {
        ensureStarted();
        com.sollenex.server.BackendStandIn.start().useAsEnvironment();
    }

    /**
     * Points the app back at its own server; the preferences' store outlives a test.
     */
    public static void backToProduction() {
        EnvironmentManager.getInstance().setEnvironment(EnvironmentManager.PRODUCTION);
    }

    public static void ensureStarted() {
        if (!StateManager.tryState(0)) {
            rx.plugins.RxJavaPlugins.getInstance().reset();
            StateManager.instance.setState(0, null);
        }
    }
}
