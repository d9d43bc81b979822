package com.sollenex.android.base.util;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.Settings;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Which sign-in choices the profile screen offers a guest: 0, the plain sign-in button only; 1,
 * the phone and WeChat rows, offered when the WeChat app is there to sign in with.
 */
public class LoginModeManager {

    private static final LoginModeManager INSTANCE = new LoginModeManager();

    public static LoginModeManager getInstance() {
        return INSTANCE;
    }

    public int getLoginMode() {
        boolean wechat = WXAPIFactory.createWXAPI(AppEngine.getInstance().getContext(), Settings.WECHAT_APP_ID, true)
                .isWXAppInstalled();
        return wechat ? 1 : 0;
    }
}
