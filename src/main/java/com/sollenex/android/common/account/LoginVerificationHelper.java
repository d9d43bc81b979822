/*
 * Drives the code and captcha steps for LoginActivity. The constructor fetches a captcha key that
 * later code and verify requests carry. sendCode and sendCodeSilently request a verification code,
 * and verifyLogin submits account, code and password. Results come back through calls on the
 * activity and the public needCaptcha, tipMessage and pendingRetry fields. Because the key arrives
 * asynchronously, a request sent before it returns carries null.
 */
package com.sollenex.android.common.account;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;

public class LoginVerificationHelper {
    /**
     * Null until fetchCaptchaKey succeeds; a failed fetch leaves it null for every later request.
     */
    private String captchaKey = null;
    /**
     * needCaptcha becomes true after the first accepted verify and false after a rejection;
     * tipMessage holds the server's rejection text or null.
     */
    public boolean needCaptcha = false;
    public String tipMessage = null;

    public boolean pendingRetry = false;

    private LoginActivity activity;

    public LoginVerificationHelper(LoginActivity activity) {
        this.activity = activity;
        fetchCaptchaKey();
    }

    /**
     * Shows a loading dialog and reports success to the activity with a toast.
     */
    public void sendCode(final String account, final String type) {
    	activity.showLoadingDialog(ResourceUtils.getString(R.string.send_ing));
        requestCode(account, type, captchaKey, false);
    }

    /**
     * Sends the silent flag, so success neither calls onCodeSent nor shows a toast; errors are
     * still shown.
     */
    public void sendCodeSilently(final String account, final String type) {
        requestCode(account, type, captchaKey, true);
    }

    /**
     * captchaKey is the field's value at call time, so a key arriving later does not affect a
     * request already made.
     */
    private void requestCode(final String account, final String type, final String captchaKey, final boolean silent) {
        final HttpCallback<ApiResult> callback = new HttpCallback<ApiResult>() {

            @Override
            public void onError(SNBFClientException error) {
            	activity.dismissDialog();
                ToastUtils.showError(error);
            }

            @Override
            public void onSuccess(ApiResult object) {
            	activity.dismissDialog();
                if (!silent) {
                    activity.onCodeSent(account, type);
                    ToastUtils.showToast("验证码已发送");
                }
            }
        };
        AccountManager.getInstance().sendCode(account, type, silent, captchaKey, callback);
    }

    private void fetchCaptchaKey() {

        HttpCallback<String> callback = new HttpCallback<String>() {

            @Override
            public void onSuccess(String object) {
                captchaKey = object;
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        };

        AccountManager.getInstance().requestCaptchaKey("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", callback);
    }

    /**
     * A failed request only shows the error: flags stay as they were and the dialog is not
     * dismissed. A rejected result stores the server message and resets both flags.
     */
    public void verifyLogin(final String passwd, final String verifyCode, final String account) {
        HttpCallback<ApiResult> callback = new HttpCallback<ApiResult>() {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            @Override
            public void onSuccess(ApiResult object) {
                if (!object.isSuccess()) {
                    tipMessage = object.getMessage();
                    needCaptcha = false;
                    pendingRetry = false;
                    setLoading(false);
                    activity.dismissDialog();
                } else {
                    // The first accepted verify asks for the captcha step; the activity sets
                    // pendingRetry once that passed, and the verify sent again calls onVerified.
                    if (pendingRetry) {
                        activity.onVerified();
                        activity.dismissDialog();
                    } else {
                        tipMessage = null;
                        needCaptcha = true;
                        setLoading(true);
                    }
                }

            }
        };

        AccountManager.getInstance().verify(account, verifyCode, passwd, captchaKey, callback);
    }

    /**
     * Forwards to the activity's captcha state: true after the first accepted verify, false after
     * a rejection.
     */
    private void setLoading(boolean loading) {
        activity.updateCaptchaState(loading);
    }

}
