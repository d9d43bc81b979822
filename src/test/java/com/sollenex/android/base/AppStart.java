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

    /**
     * Starts the app on the stand-in with the seed's user alice signed in.
     */
    public static void startSignedIn() throws java.io.IOException {
        startWithStandIn();
        com.sollenex.gear.account.AccountSession.getInstance().save(new com.google.gson.Gson().fromJson(
                "{\"access_token\":\"alice-seed-token\",\"uid\":1001}", com.sollenex.gear.account.model.LoginResponse.class));
    }

    /**
     * Signs the user out and points the app back at its own server.
     */
    public static void signOutAndBackToProduction() {
        com.sollenex.gear.account.AccountSession.getInstance().clear();
        backToProduction();
    }

    public static void ensureStarted() {
        if (!StateManager.tryState(0)) {
            rx.plugins.RxJavaPlugins.getInstance().reset();
            StateManager.instance.setState(0, null);
        }
    }
}
