/*
 * Shows which sign-in channels (phone, email, Weibo, QQ, WeChat, Alipay) are linked to the current
 * account, and lets the user bind or unbind them. The cached account from AccountManager fills the
 * rows at once. refreshAccountInfo then fetches a fresh AccountInfo2, stores it back and redraws
 * the rows. To bind, the user runs a platform authorizer whose completion calls
 * submitFirstBinding; it reads credentials from the authorizer chosen by the shared bindType
 * field. If the server reports a conflict, a rebind dialog can resubmit with overwrite "1".
 * Unbinding needs a bound phone and ends in another refresh.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.AlipayAuthorize;
import com.sollenex.android.base.http.BaseAuthorize;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.http.QQAuthorize;
import com.sollenex.android.base.http.WeChatAuthorize;
import com.sollenex.android.base.http.WeiboAuthorize;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.StringHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.model.AccountInfo2;
import com.sollenex.gear.account.model.BindResult;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccountBindingActivity extends AppBaseActivity {

    /**
     * Set only by showRebindDialog; the bind subscriber's onCompleted dismisses whatever dialog it
     * holds at that moment.
     */
    private MaterialDialog dialog;

    /**
     * Latest account snapshot. It is replaced on each successful fetch and stays null until the
     * AccountManager cache or a fetch supplies one.
     */
    private AccountInfo2 account;

    /** weibo authorize **/
    private WeiboAuthorize weiboAuth;
    /** qq authorize **/
    private QQAuthorize qqAuth;
    /** weixin authorize **/
    private WeChatAuthorize weChatAuth;
    /** alipay authorize **/
    private AlipayAuthorize alipayAuth;

    /**
     * Platform of the binding started last: 1 Weibo, 2 QQ, 3 WeChat, 5 Alipay. submitBinding picks
     * its authorizer and platform key from it, showRebindDialog picks its label from it, and
     * onActivityResult routes results by it. The initial 1 sends activity results to weiboAuth
     * until another binding starts.
     */
    private int bindType = 1;
    @BindView(R.id.phone_number)
    TextView phoneNumberTv;
    @BindView(R.id.weibo_name)
    TextView weiboNameTv;
    @BindView(R.id.qq_name)
    TextView qqNameTv;
    @BindView(R.id.email)
    TextView emailTv;
    @BindView(R.id.weixin)
    TextView weChatTv;
    @BindView(R.id.alipay)
    TextView alipayTv;

    /**
     * An unbound phone opens verification mode 3 under request code 4, and onActivityResult
     * answers that code with a refresh. A bound phone opens BindingPhoneNumActivity with the
     * number.
     */
    private View.OnClickListener phoneBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //判断是否绑定
            if (account == null) {
                return;
            }
            if (!account.isPhoneBound()) {
                Intent intent = new Intent();
                intent.setClass(AccountBindingActivity.this, VerifyPhoneNumActivity.class);
                intent.putExtra("extra_verify_phone_intent", 3);
                startActivityForResult(intent, 4);
            } else {
                // Reads the number from the text view rather than from account, so it passes
                // whatever refreshBindingViews last displayed.
                String phoneNum = ((TextView) findViewById(R.id.phone_number)).getText().toString();
                Intent intent = new Intent(AccountBindingActivity.this, BindingPhoneNumActivity.class);
                intent.putExtra("extra_phone_num", phoneNum);
                startActivity(intent);
            }
        }
    };

    /**
     * A bound account asks to unbind under key "sina". An unbound one sets bindType to 1 before
     * authorizing, so the later submit reads weiboAuth.
     */
    private View.OnClickListener weiboBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (account.isWeiboBound()) {
                confirmUnbind("sina");
            } else {
                bindType = 1;
                weiboAuth.authorize();
            }
        }
    };

    private View.OnClickListener qqBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (account.isQQBound()) {
                confirmUnbind("qq");
            } else {
                startQqBinding();
            }
        }
    };

    private View.OnClickListener emailBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Email is neither bound nor unbound here; the dialog only shows a tip chosen by the
            // current email state.
            new MaterialDialog.Builder(AccountBindingActivity.this)
                    .content(account.isEmailBound() ? R.string.tip_account_xueqiu_unbind : R.string.tip_account_xueqiu_bind)
                    .positiveText(R.string.confirm)
                    .show();
        }
    };

    /**
     * Bound WeChat leads to an unbind confirmation under key "wc"; otherwise a new WeChat
     * authorization starts.
     */
    private View.OnClickListener weChatBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (account.isWeChatBound()) {
                confirmUnbind("wc");
            } else {
                startWeChatBinding();
            }
        }
    };

    /**
     * Bound Alipay leads to an unbind confirmation under key "alipay"; otherwise a new Alipay
     * authorization starts.
     */
    private View.OnClickListener alipayBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (account.isAlipayBound()) {
                confirmUnbind("alipay");
            } else {
                startAlipayBinding();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmy_account_binding);
        ButterKnife.bind(this);
        setTitle("账号绑定");
        initCustomTitle();
        // The Weibo authorizer is created once here, while the QQ, WeChat and Alipay ones are
        // created per attempt. onActivityResult forwards every non-QQ result, other than request
        // code 4, to this instance.
        weiboAuth = new WeiboAuthorize(this, this::onWeiboAuthDone);
    }

    /**
     * Runs after Weibo authorization succeeds. The progress dialog covers the user-info fetch, and
     * the binding is submitted once that fetch completes.
     */
    private void onWeiboAuthDone() {

        showRequestingDialog();

        weiboAuth.fetchUserInfo(this::onWeiboRefresh);
    }

    private void onWeiboRefresh() {
        submitFirstBinding();
        dismissDialog();
    }

    /**
     * Returning to an existing instance re-fetches the account and redraws the rows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.INSTANCE.d("onNewIntent intent = " + intent);
        refreshAccountInfo();
    }

    /**
     * Fills the rows from the cached account when there is one, starts a server refresh, and
     * attaches each row's click listener. It must run after ButterKnife.bind, because
     * refreshBindingViews writes the bound text views.
     */
    private void initCustomTitle() {
        account = AccountManager.getInstance().getAccount();
        if (account != null) {
            refreshBindingViews();
        }
        refreshAccountInfo();
        findViewById(R.id.phone_binding).setOnClickListener(phoneBindListener);
        findViewById(R.id.weibo_binding).setOnClickListener(weiboBindListener);
        findViewById(R.id.qq_binding).setOnClickListener(qqBindListener);
        findViewById(R.id.email_binding).setOnClickListener(emailBindListener);
        findViewById(R.id.weixin_binding).setOnClickListener(weChatBindListener);
        findViewById(R.id.alipay_binding).setOnClickListener(alipayBindListener);
    }


    /**
     * **************************** About QQ **********************************
     */
    private void startQqBinding() {
        // Set before authorizing, so onActivityResult forwards the QQ result to qqAuth and
        // submitBinding reads its tokens.
        bindType = 2;

        // A fresh QQAuthorize per attempt. On completion it fetches user info and then submits
        // with overwrite "0".
        qqAuth = new QQAuthorize(this, new BaseAuthorize.AuthCallback() {
            @Override
            public void onAuthComplete() {
                qqAuth.fetchUserInfo(this::onAuthDone);
            }

            private void onAuthDone() {
                submitFirstBinding();
            }
        });
        qqAuth.authorize();
    }

    /**
     * **************************** About Alipay **********************************
     */
    private void startAlipayBinding() {
        // Alipay yields only a uid and an auth code, so submitBinding sends them through
        // bindAlipay instead of the token-based bind.
        bindType = 5;
        alipayAuth = new AlipayAuthorize(this);
        alipayAuth.setOnAuthSuccess(this::onAlipayAuthDone);
        // An authorization failure only shows a toast; nothing is submitted.
        alipayAuth.setOnAuthError(AccountBindingActivity::handleError);
        alipayAuth.authorize();
    }

    private void onAlipayAuthDone() {
        submitFirstBinding();
    }

    private static void handleError(Exception e) {
        ToastUtils.showException(e);
    }

    /**
     * **************************** About WeChat **********************************
     */
    private void startWeChatBinding() {
        bindType = 3;
        // Any previous WeChat authorizer is released before a new one replaces it.
        if (weChatAuth != null) {
            weChatAuth.release();
            weChatAuth = null;
        }
        weChatAuth = new WeChatAuthorize(this, this::requestWeChatAuth);

        // Without WeChat installed, an error dialog is shown and no authorization starts, though
        // bindType is already 3.
        if (!weChatAuth.isInstalled()) {
            ErrorDialogHelper.showMessage(getString(R.string.weixin_uninstall), this);
        } else {
            weChatAuth.authorize();
        }
    }


    /**
     * Runs after WeChat authorization: fetches user info, then submits the binding with overwrite
     * "0".
     */
    private void requestWeChatAuth() {
        weChatAuth.fetchUserInfo(this::onWeChatAuthDone);
    }

    private void onWeChatAuthDone() {
        submitFirstBinding();
    }

    /**
     * ******************************* service code **********************************
     */


    /**
     * 检测绑定信息
     */
    private void refreshAccountInfo() {
        // Success replaces both the field and the AccountManager cache before redrawing. Failure
        // shows an error dialog and leaves the old data and rows in place.
        showRequestingDialog();
        AccountApi.getInstance().fetchAccountInfo(new ClientCallback<AccountInfo2>(this) {
            @Override
            public void onError(SNBFClientException e) {
                dismissDialog();
                ErrorDialogHelper.showError(e, AccountBindingActivity.this);
            }

            @Override
            public void onSuccess(AccountInfo2 result) {
                dismissDialog();
                account = result;
                AccountManager.getInstance().setAccount(result);
                refreshBindingViews();

            }
        });
    }

    /**
     * A channel can be unbound only while a phone is bound. Otherwise the dialog offers phone
     * verification (mode 3, request code 4) instead. The content defaults to the Weibo tip, which
     * "wc", "qq" or "alipay" replace with their own.
     */
    private void confirmUnbind(final String strType) {
        if (account.isPhoneBound()) {
            String dialogContent = getString(R.string.tip_account_weibo_unbind);
            if ("wc".equals(strType)) {
                dialogContent = getString(R.string.tip_account_wechat_unbind);
            }
            if ("qq".equals(strType)) {
                dialogContent = getString(R.string.tip_account_qq_unbind);
            }
            if ("alipay".equals(strType)) {
                dialogContent = getString(R.string.tip_account_alipay_unbind);
            }

            new MaterialDialog.Builder(this)
                    .content(dialogContent)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                        unbindAccount(strType);
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .content("解绑前需先绑定手机号，确定去绑定手机号？")
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                        Intent intent = new Intent();
                        intent.setClass(this, VerifyPhoneNumActivity.class);
                        intent.putExtra("extra_verify_phone_intent", 3);
                        startActivityForResult(intent, 4);
                    })
                    .show();
        }

    }

    /**
     * 解绑
     *
     * @param strType 帐号
     */
    private void unbindAccount(String strType) {
        // "phone" goes to unbindPhone and any other key to unbind. The keys passed from
        // confirmUnbind are "sina", "qq", "wc" and "alipay".
        showRequestingDialog();
        ObservableCallback<ApiResult> callback = new ObservableCallback<>(this);
        if (strType.equals("phone")){
            AccountApi.getInstance().unbindPhone(callback);
        }else{
            AccountApi.getInstance().unbind(strType, callback);
        }

        // On a successful result the account is refreshed and, for "phone", AccountManager is
        // told. A failed result with no error object only closes the progress dialog.
        callback.toObservable(this).subscribe(new rx.Subscriber<ApiResult>() {
            @Override
            public void onError(Throwable e) {
                Logger.INSTANCE.d("unbind onError e = " + e);
                dismissDialog();
                ErrorDialogHelper.showError(e, AccountBindingActivity.this);
            }

            @Override
            public void onNext(ApiResult requestResult) {
                Logger.INSTANCE.d("unbind onNext requestResult = " + requestResult);

                dismissDialog();
                if (requestResult.isSuccess()) {
                    refreshAccountInfo();
                    if (strType.equals("phone")){
                        AccountManager.getInstance().onPhoneUnbound();
                    }
                    ToastUtils.showText("成功取消绑定!");
                } else if (requestResult.getError() != null) {
                    ErrorDialogHelper.showError(requestResult.getError(), AccountBindingActivity.this);
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * 绑定
     */
    private void submitFirstBinding() {
        // The first attempt uses overwrite "0", which lets a server conflict lead to the rebind
        // dialog.
        submitBinding("0");
    }

    /**
     * 绑定
     *
     * @param overwrite 0,检测账号  1，账号可以转让
     */
    private void submitBinding(String overwrite) {
        // The local String bindType shadows the int field, so this.bindType selects the branch.
        // For example, with this.bindType 4 no branch matches, the string stays null, and the
        // method returns without sending anything.
        String accessToken = null;
        String expiresIn = null;
        long expiresAt = 0;
        String uid = null;
        String refreshToken = null;
        String bindType = null;
        if (this.bindType == 1) {
            accessToken = weiboAuth.getAccessToken();
            uid = weiboAuth.getUid();
            expiresAt = weiboAuth.getExpiresAt();
            expiresIn = weiboAuth.getExpiresIn();
            bindType = "sina";
        } else if (this.bindType == 2) {
            accessToken = qqAuth.getAccessToken();
            uid = qqAuth.getUid();
            expiresIn = qqAuth.getExpiresIn();
            expiresAt = qqAuth.getExpiresAt();
            bindType = "qq";
        } else if (this.bindType == 3) {
            accessToken = weChatAuth.getAccessToken();
            uid = weChatAuth.getUid();
            refreshToken = weChatAuth.getRefreshToken();
            expiresIn = weChatAuth.getExpiresIn();
            expiresAt = weChatAuth.getExpiresAt();
            bindType = "wc";
        } else if (this.bindType == 5) {
            // Alipay sets only uid; the token, expiry and refresh values stay null or 0.
            uid = alipayAuth.getUid();
            bindType = "alipay";
        }

        // An empty uid also stops the submit, for example when the authorizer returned no uid.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bindType)) {
            return;
        }

        ObservableCallback<BindResult> callback = new ObservableCallback<>(this);
        // The Alipay request reads the uid and auth code directly from alipayAuth.
        if (this.bindType == 5) {
            AccountApi.getInstance().bindAlipay(alipayAuth.getAuthCode(), alipayAuth.getUid(), overwrite, callback);
        } else {
            // refreshToken is non-null only for WeChat; expiresAt comes from Weibo, QQ or WeChat.
            AccountApi.getInstance().bind(StringHelper.convert(""),
                    bindType,
                    uid,
                    refreshToken,
                    expiresAt,
                    accessToken,
                    expiresIn,
                    null,
                    overwrite,
                    callback);
        }

        callback.toObservable(this).subscribe(new rx.Subscriber<BindResult>() {
            @Override
            public void onCompleted() {
                // Closes the rebind dialog, if one was shown, when this request completes.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The rebind prompt needs three things: an SNBFApiError with one of the four
                // listed codes, JSON data on that error, and overwrite "0". A resubmission with
                // "1" that fails again gets a plain error dialog.
                if (e instanceof SNBFApiError) {
                    SNBFApiError error = (SNBFApiError) e;
                    boolean rebind = "20603".equals(error.getErrorCode())
                            || "20617".equals(error.getErrorCode())
                            || "20618".equals(error.getErrorCode())
                            || "20619".equals(error.getErrorCode());
                    JsonObject object = GsonProvider.getGson().fromJson(error.getData(), JsonObject.class);
                    // When the error carries no JSON data, a plain error dialog is shown for this
                    // failure.
                    if (object != null) {
                        // A missing screen_name falls back to "用户" plus the id; for example,
                        // user_id 42 gives 用户42.
                        long id = JsonUtils.getLong(object, "user_id");
                        String userName = JsonUtils.getString(object, "screen_name");
                        if (TextUtils.isEmpty(userName)) {
                            userName = String.format(Locale.CHINA, "用户%s", String.valueOf(id));
                        }
                        if ("0".equals(overwrite) && rebind) {
                            showRebindDialog(id, userName, error);
                        } else {
                            ErrorDialogHelper.showError(e, AccountBindingActivity.this);
                        }
                    } else {
                        ErrorDialogHelper.showError(e, AccountBindingActivity.this);
                    }
                } else {
                    ErrorDialogHelper.showError(e, AccountBindingActivity.this);
                }
            }

            @Override
            public void onNext(BindResult result) {
                // The refresh and success toast happen only when the returned id is positive;
                // otherwise nothing is shown.
                if (result.getId() > 0) {
                    refreshAccountInfo();
                    ToastUtils.showTextRes(R.string.tip_bound_succeed);
                }
            }
        });
    }

    /**
     * Returns without a dialog when the id is 0 or the name is empty. Item 0 opens the other
     * user's profile. Item 1 confirms an overwrite only for code 20603 and shows the error
     * description for any other code. The last item cancels. Because the dialog is neither
     * cancelable nor auto-dismissing, the profile and rebind items leave it open.
     */
    private void showRebindDialog(long userId, String userName, SNBFApiError error) {
        if (userId == 0 || TextUtils.isEmpty(userName)) {
            return;
        }
        String platformName;
        // Both the title and the second item use this platform label, taken from the last started
        // binding.
        if (bindType == 1) {
            platformName = "微博";
        } else if (bindType == 2) {
            platformName = "QQ号";
        } else if (bindType == 3) {
            platformName = "微信";
        } else if (bindType == 5) {
            platformName = "支付宝";
        } else {
            platformName = "三方账号";
        }

        List<String> items = new ArrayList<>();
        items.add("查看原绑定账号");
        items.add(String.format("更换绑定该%s", platformName));
        items.add(getString(R.string.cancel));

        String tipStr = getString(R.string.tip_account_phone_number_rebind_error, platformName, userName, platformName);
        // Alipay uses its own title resource with the same arguments.
        if (bindType == 5) {
            tipStr = getString(R.string.tip_account_alipay_rebind_error, platformName, userName, platformName);
        }

        // Kept in the field so the bind callback's onCompleted() can dismiss it once a resubmission
        // finishes.
        dialog = new MaterialDialog.Builder(this)
                .title(tipStr)
                .items(items)
                .itemsColorRes(R.color.blu_level2)
                .cancelable(false)
                .autoDismiss(false)
                .itemsCallback((MaterialDialog dialog, View itemView, int position, CharSequence itemStr) -> {
                    if (position == 0) {
                        User user = new User();
                        user.setUserId(userId);
                        user.setScreenName(userName);
                        Intent userIntent = new Intent(AccountBindingActivity.this, UserProfileActivity.class);
                        userIntent.putExtra("extra_user", user);
                        startActivity(userIntent);
                    } else if (position == 1) { //更换绑定

                        if (error.getErrorCode().equals("20603")) {
                            showBindConfirmDialog(platformName);

                        } else {
                            showRebindFailDialog(error.getErrorDescription());
                        }

                    } else { //取消
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Alipay gets its own tip resource, and confirming resubmits with overwrite "1". The window is
     * then narrowed to 70% of the display width; for example, a 1080 px display gives 756 px.
     */
    private void showBindConfirmDialog(String platformName) {
        int tipId = R.string.tip_account_bind_reconfirm;
        if ("支付宝".equals(platformName)) {
            tipId = R.string.tip_account_alipay_bind_reconfirm;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.bind_confirm)
                .content(getString(tipId, platformName))
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive((dlg, which) ->
                        submitBinding("1"))
                .show();

        Window dialogWindow = dialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.getWidth() * 0.7);
        dialogWindow.setAttributes(p);
    }

    /**
     * Shows the server's error description, at the same 70% width as the confirm dialog.
     */
    private void showRebindFailDialog(String error) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.rebind_fail)
                .content(error)
                .positiveText(R.string.confirm)
                .show();

        Window dialogWindow = dialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.getWidth() * 0.7);
        dialogWindow.setAttributes(p);
    }

    /**
     * 刷新绑定信息布局
     */
    private void refreshBindingViews() {
        // Needs a non-null account. Each row shows the bound name, or the un_bound string when
        // nothing is bound.
        if (account.isPhoneBound()) {
            phoneNumberTv.setText(account.getPhone());
        } else {
            phoneNumberTv.setText(R.string.un_bound);
        }
        if (account.isEmailBound()) {
            emailTv.setText(account.getEmail());
        } else {
            emailTv.setText(R.string.un_bound);
        }
        // Only ever enables the phone row; nothing here disables it.
        if (account.isPhoneBound() && account.isEmailBound()) {
            findViewById(R.id.phone_binding).setEnabled(true);
        }
        if (account.isWeiboBound()) {
            weiboNameTv.setText(account.getWeiboName());
        } else {
            weiboNameTv.setText(R.string.un_bound);
        }
        if (account.isQQBound()) {
            qqNameTv.setText(account.getQQName());
        } else {
            qqNameTv.setText(R.string.un_bound);
        }
        if (account.isWeChatBound()) {
            weChatTv.setText(account.getWeChatName());
        } else {
            weChatTv.setText(R.string.un_bound);
        }
        if (account.isAlipayBound()) {
            alipayTv.setText(account.getAlipayName());
        } else {
            alipayTv.setText(R.string.un_bound);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 (phone verification) refreshes first; otherwise, while a QQ binding is the
        // last one started, the result goes to qqAuth, and anything else goes to weiboAuth.
        if (requestCode == 4) {
            refreshAccountInfo();
        } else if (bindType == 2) {
            qqAuth.onActivityResult(requestCode, resultCode, data);
        } else {
            weiboAuth.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initAppRouter() {
        // Night mode applies the night theme in place of the base router setup; day mode keeps the
        // base behavior.
        boolean isNight = AppEngine.getInstance().isNightMode();
        if (isNight) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
