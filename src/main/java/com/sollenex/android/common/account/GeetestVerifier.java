/*
 * Gates a login attempt behind a Geetest captcha check and hands the resulting challenge, validate
 * and seccode strings to a caller's callback, chosen by login category. verify rebuilds the SDK
 * utils for the given activity and asks the server, through checkAutoLogin, whether a captcha is
 * needed. It then registers a listener on the shared config whose result handlers store the three
 * strings in fields before notifyCallback dispatches them. One singleton keeps the config, utils
 * and captcha fields across calls, so an "available" answer of "0" dispatches whatever strings the
 * last passed captcha left there. destroy makes on the current utils the same call verify makes
 * before replacing them.
 */
package com.sollenex.android.common.account;

import android.text.TextUtils;
import android.util.Log;

import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.b;
import com.geetest.sdk.d;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GeetestVerifier {

    /**
     * Created lazily on the first getInstance call, so every caller shares one config, one utils
     * object and one set of captcha fields.
     */
    private static GeetestVerifier instance = null;
    public static GeetestVerifier getInstance() {
        if (instance == null) {
            instance = new GeetestVerifier();
        }
        return instance;
    }

    /**
     * The config is built once here; later verify calls only attach a new listener and, in
     * checkAutoLogin, new server data, so these settings hold for every attempt.
     */
    private GeetestVerifier() {
        this.config = new b();
        this.config.c(1);
        this.config.b(false);
        this.config.a(false);
        this.config.a((String)null);
        this.config.a(9000);
        this.config.b(6000);
    }

    private b config;
    private GT3GeetestUtils geetestUtils;

    /**
     * challenge, validate and seccode are written only by the listener's e(String) handler; they
     * stay null until a captcha result parses, and they keep the previous attempt's values
     * afterwards.
     */
    private String challenge;

    private String validate;

    private String seccode;

    /**
     * category picks both the server login type and the callback method: 1 phone, 2 email, 3 auto,
     * 4 weibo, 5 qq; any other value sends "app_login_pwd" and dispatches nothing.
     */
    public void verify(final AppBaseActivity activity, final int category, final GeetestLoginCallback callback) {
        // Each verify releases the previous SDK utils and builds new ones bound to this activity.
        if (this.geetestUtils != null) {
            this.geetestUtils.c();
        }
        this.geetestUtils = new GT3GeetestUtils(activity);
        // When offline, only the message is shown; no server check runs and no listener is
        // attached, so the callback is never called for this attempt.
        if (!NetworkUtil.isConnected(activity)) {
            ErrorDialogHelper.showMessage("网络不可用，请检查网络连接是否正常", activity);
        } else {
            checkAutoLogin(activity, category, callback);
            // 设置回调监听
            this.config.a(new d() {

                @Override
                public void a() {
                }

                @Override
                public void c(String msg) {
                    // A message whose "available" is "0" continues the login with the stored
                    // captcha fields unchanged; unparsable JSON or a missing key is logged and
                    // nothing is dispatched.
                    try {
                        JSONObject jobj = new JSONObject(msg);
                        String success = jobj.get("available").toString();
                        if ("0".equals(success)) {
                            geetestUtils.d();
                            //继续登陆流程
                            notifyCallback(category, callback);
                        }
                    } catch (Exception e) {
                        Logger.INSTANCE.error(e);
                    }
                }

                @Override
                public void d(String msg) {
                    Log.e("TAG", msg);
                }

                @Override
                public void a(com.geetest.sdk.c msg) {

                    geetestUtils.d();
                }

                @Override
                public void a(String msg) {



                }

                // An empty message returns before anything, including the tracking event below.
                @Override
                public void e(String msg) {

                    if (TextUtils.isEmpty(msg)) return;

                    // If a key is missing, get throws partway, so earlier fields may already hold
                    // new values while no callback is made.
                    try {
                        JSONObject jobj = new JSONObject(msg);

                        challenge = jobj.get("geetest_challenge").toString();
                        validate = jobj.get("geetest_validate").toString();
                        seccode = jobj.get("geetest_seccode").toString();

                        geetestUtils.d();
                        notifyCallback(category, callback);
                    } catch (JSONException e) {
                        Logger.INSTANCE.error(e);
                    }

                    // Reached both after a dispatch and after a JSON failure, so event 2500/17 is
                    // tracked for every non-empty result.
                    TrackEvent trackEvent = new TrackEvent(2500, 17);
                    trackEvent.addProperty("Category", categoryName(category));
                    EventTracker.track(trackEvent);
                }

                // Only tracks event 2500/18 with the category name; no callback is made on this
                // path.
                @Override
                public void a(int msg) {
                    TrackEvent trackEvent = new TrackEvent(2500, 18);
                    trackEvent.addProperty("Category", categoryName(category));
                    EventTracker.track(trackEvent);
                }

                @Override
                public void b(String msg) {
                }
            });
            this.geetestUtils.a(this.config);
        }
    }

    /**
     * A null callback is ignored. Category 3 always passes false as the image flag; category 4,
     * for example, calls onWeiboLogin with the three stored strings.
     */
    private void notifyCallback(int category, GeetestLoginCallback callback) {
        if (callback == null) return;
        switch (category) {
            case 1:
                callback.onPhoneLogin(challenge, validate, seccode);
                break;
            case 2:
                callback.onEmailLogin(challenge, validate, seccode);
                break;
            case 3:
                callback.onAutoLogin(false, challenge, validate, seccode);
                break;
            case 4:
                callback.onWeiboLogin(challenge, validate, seccode);
                break;
            case 5:
                callback.onQqLogin(challenge, validate, seccode);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether this login type needs a captcha; "0" lets the login go on directly.
     */
    private void checkAutoLogin(final AppBaseActivity activity, final int category, final GeetestLoginCallback callback) {
        // Categories 1, 2 and any unknown value share "app_login_pwd"; only 3, 4 and 5 map to
        // their own auto-login types.
        String loginType = "app_login_pwd";
        if(category == 3)
            loginType = "app_tel_auto_login";
        else if(category == 4)
            loginType = "app_weibo_auto_login";
        else if(category == 5)
            loginType = "app_qq_auto_login";

        ApiManager.peekInstance();
        // The session token and the login type go to the server; the reply decides between
        // continuing at once and running the captcha.
        ApiManager.getHttpClient().checkGeetest(FoundationManager.getInstance().getSessionToken(), loginType, new ClientCallback<JsonObject>(activity) {
            @Override
            public void onSuccess(JsonObject object) {
                try {
                    JSONObject jobj = new JSONObject(object.toString());
                    String success = jobj.get("available").toString();
                    // "0" dispatches straight away, without a new captcha, using whatever the
                    // captcha fields hold.
                    if ("0".equals(success)) {
                        //继续登陆流程
                        notifyCallback(category, callback);
                    } else {
                        // Any other value hands the whole server reply to the config, between the
                        // b() and a() calls on the utils.
                        geetestUtils.b();
                        config.a(jobj);
                        geetestUtils.a();
                    }
                } catch (Exception e) {
                    Logger.INSTANCE.error(e);
                }

            }

            @Override
            public void onError(SNBFClientException e) {
                // On a request error the config gets null instead of server data and the same a()
                // call still follows; no callback is dispatched from here.
                config.a((JSONObject) null);
                geetestUtils.a();
            }
        });
    }

    /**
     * Does nothing if verify has never run.
     */
    public void destroy() {
        if (geetestUtils != null) {
            geetestUtils.c();
        }
    }

    /**
     * Gives the Category property of the tracking events; an unknown category yields "".
     */
    private String categoryName(int category) {
        String result = "";
        switch (category) {
            case 1:
                result = "phone";
                break;
            case 2:
                result = "email";
                break;
            case 3:
                result = "withoutPassword";
                break;
            case 4:
                result = "weibo";
                break;
            case 5:
                result = "qq";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * One method per login category; each receives the strings from the most recent captcha
     * result, which are null if none has parsed yet.
     */
    public interface GeetestLoginCallback {

        void onPhoneLogin(String challenge, String validate, String seccode);

        void onAutoLogin(boolean image, String challenge, String validate, String seccode);

        void onEmailLogin(String challenge, String validate, String seccode);

        void onWeiboLogin(String challenge, String validate, String seccode);

        void onQqLogin(String challenge, String validate, String seccode);
    }
}
