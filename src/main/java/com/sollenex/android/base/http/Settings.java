package com.sollenex.android.base.http;

/**
 * The app's keys at third-party services.
 */
public final class Settings {

    /** The app's id at WeChat, which its SDK registers the app with. */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private Settings() {
    }
}
