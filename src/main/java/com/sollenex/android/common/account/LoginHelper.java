package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.http.Settings;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResponse;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with a third-party account. WeChat goes through its SDK: the app asks WeChat for an
 * authorization code, and the code that WeChat hands back (the "wechat_intent_login" broadcast)
 * signs in at the server. Weibo and QQ have no SDK in this app, so they answer as not available.
 */
public class LoginHelper {

    static final String WECHAT_SCOPE = "snsapi_userinfo";
    static final String WECHAT_STATE = "login";

    private final Activity activity;

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the sign-in screen.
     */
    public static void startLogin(Activity activity) {
        LoginRouter.startLogin(activity);
    }

    public void loginWithWeibo() {
        ToastUtils.showToast("微博登录不可用");
    }

    public void loginWithQq() {
        ToastUtils.showToast("QQ登录不可用");
    }

    /**
     * Asks WeChat for an authorization code; without WeChat on the device the user is told so.
     */
    public void loginWithWechat() {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Settings.WECHAT_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast("未安装微信");
            return;
        }
        api.registerApp(Settings.WECHAT_APP_ID);
        SendAuth.Req request = new SendAuth.Req();
        request.scope = WECHAT_SCOPE;
        request.state = WECHAT_STATE;
        api.sendReq(request);
    }

    /**
     * Results of the Weibo and QQ SDKs would come here; with neither present, a cancelled
     * result tells the user that nothing happened.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            ToastUtils.showToast("登录已取消");
        }
    }

    /**
     * Signs in with the code that WeChat handed back; the session is kept and the screens are
     * told, or the error is shown.
     */
    public void handleWechatIntent(Intent intent) {
        String code = intent == null ? null : intent.getStringExtra("code");
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "wechat");
        params.put("code", code);
        FoundationManager.getInstance().getHttpClient().post("/account/oauth_login", params, new HttpCallback<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                AccountSession.getInstance().save(response);
                LoginRouter.getInstance().notifyLoginChanged();
                LoginRouter.getInstance().syncAfterLogin(activity);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showToast(error);
            }
        }, null);
    }
}
