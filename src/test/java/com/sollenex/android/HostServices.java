package com.sollenex.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test set-up (registered in META-INF/services): the host's part for services in every test, as
 * Android does it. A bindService creates the manifest's service and hands the binder of its onBind
 * to the connection (Robolectric's real bound services), instead of connecting to nothing. A test
 * that sets a binder of its own (setComponentNameAndServiceForBindService) still gets that one.
 */
public class HostServices implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        System.setProperty("robolectric.bindRealServices", "true");
    }
}
