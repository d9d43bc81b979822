// Geetest captcha SDK stand-in: the configuration of a verification, under the names the app uses.
package com.geetest.sdk;

import org.json.JSONObject;

/**
 * Holds what a verification was configured with: the listener that hears its outcome and the
 * server's answer that starts it.
 */
public class b {

    private d listener;
    private JSONObject api1Json;
    private int language;
    private boolean canceledOnTouchOutside;
    private boolean debug;
    private String userInfo;
    private int timeout;
    private int webviewTimeout;

    /** Language of the dialog. */
    public void c(int language) {
        this.language = language;
    }

    public void b(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void a(boolean debug) {
        this.debug = debug;
    }

    public void a(String userInfo) {
        this.userInfo = userInfo;
    }

    /** Time limit of the verification in milliseconds. */
    public void a(int timeout) {
        this.timeout = timeout;
    }

    /** Time limit of the dialog's page in milliseconds. */
    public void b(int webviewTimeout) {
        this.webviewTimeout = webviewTimeout;
    }

    public void a(d listener) {
        this.listener = listener;
    }

    /** The server's answer to the captcha check, or null when it failed. */
    public void a(JSONObject api1Json) {
        this.api1Json = api1Json;
    }

    d listener() {
        return listener;
    }

    JSONObject api1Json() {
        return api1Json;
    }
}
