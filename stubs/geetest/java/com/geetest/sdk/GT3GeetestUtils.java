// Geetest captcha SDK stand-in: a plain stand-in that never verifies (no captcha service here).
package com.geetest.sdk;

import android.content.Context;

/**
 * Runs a verification with its configuration. With no captcha service to ask, every
 * verification fails: the listener hears an error and never a passed result.
 */
public class GT3GeetestUtils {

    private final Context context;
    private b config;
    private boolean showing;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    /** Takes the configuration of the next verification. */
    public void a(b config) {
        this.config = config;
    }

    /** Shows the waiting state before the server's check answers. */
    public void b() {
        showing = true;
    }

    /** Starts the verification: it is refused, as no captcha service is there. */
    public void a() {
        showing = true;
        if (config != null && config.listener() != null) {
            config.listener().a(new c("-1", "captcha service not available"));
        }
    }

    /** Closes the dialog. */
    public void d() {
        showing = false;
    }

    /** Releases the dialog for good. */
    public void c() {
        showing = false;
        config = null;
    }

    public boolean isShowing() {
        return showing;
    }
}
