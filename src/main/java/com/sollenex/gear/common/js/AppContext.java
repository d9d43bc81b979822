package com.sollenex.gear.common.js;

/**
 * The web pages' debug setting: a developer's server (host, port, http or https) that serves the
 * module pages instead of the device's copies while it is switched on.
 */
public final class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private volatile String debugHost;
    private volatile String debugPort;
    private volatile boolean httpsEnabled;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public JsBridgeConfig getConfig() {
        return JsBridgeConfig.getInstance();
    }

    public void setDebugHost(String host) {
        debugHost = host;
    }

    public void setDebugPort(String port) {
        debugPort = port;
    }

    public void setDebugEnabled(boolean enabled) {
        getConfig().setEnabled(enabled);
    }

    public void setHttpsEnabled(boolean enabled) {
        httpsEnabled = enabled;
    }

    /** The debug server's address, e.g. "http://10.0.0.2:8080"; the port is left out when empty. */
    public String getDebugServer() {
        String port = debugPort == null || debugPort.isEmpty() ? "" : ":" + debugPort;
        return (httpsEnabled ? "https://" : "http://") + debugHost + port;
    }
}
