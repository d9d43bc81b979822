package com.sollenex.android.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.temp.AppBaseActivity;

/**
 * The sign-in screen: a user name (or phone) and password, checked by the server, then the
 * device's session is signed in. Mode 4 (the phone row) also offers a verification code. WeChat,
 * Weibo and QQ sign in through {@link LoginHelper}.
 */
public class LoginActivity extends AppBaseActivity {

    /** The phone sign-in, with a verification code row. */
    public static final int MODE_PHONE = 4;

    private LoginVerificationHelper verificationHelper;
    private LoginHelper loginHelper;
    private LoginSuccessHandler successHandler;

    private EditText accountInput;
    private EditText passwordInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);

        accountInput = findViewById(R.id.login_account);
        passwordInput = findViewById(R.id.login_password);
        codeInput = findViewById(R.id.login_code);
        sendCodeButton = findViewById(R.id.login_send_code);
        tipView = findViewById(R.id.login_tip);

        boolean phoneMode = getIntent().getIntExtra("extra_mode", 2) == MODE_PHONE;
        findViewById(R.id.login_code_row).setVisibility(phoneMode ? View.VISIBLE : View.GONE);

        verificationHelper = new LoginVerificationHelper(this);
        loginHelper = new LoginHelper(this);

        findViewById(R.id.login_submit).setOnClickListener(v -> submit());
        sendCodeButton.setOnClickListener(v -> sendCode());
        findViewById(R.id.login_wechat).setOnClickListener(v -> loginHelper.loginWithWechat());
        findViewById(R.id.login_weibo).setOnClickListener(v -> loginHelper.loginWithWeibo());
        findViewById(R.id.login_qq).setOnClickListener(v -> loginHelper.loginWithQq());
    }

    private String text(EditText input) {
        return input.getText().toString().trim();
    }

    private void submit() {
        String account = text(accountInput);
        String password = text(passwordInput);
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.show(R.string.login_missing_fields);
            return;
        }
        String code = text(codeInput);
        tipView.setText(null);
        verificationHelper.verifyLogin(password, TextUtils.isEmpty(code) ? null : code, account);
    }

    private void sendCode() {
        String account = text(accountInput);
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(R.string.login_missing_fields);
            return;
        }
        verificationHelper.sendCode(account, "phone");
    }

    public void showLoadingDialog(String message) {
        showDialog(message);
    }

    /** The code went out: the send button rests until the screen is opened again. */
    public void onCodeSent(String account, String type) {
        sendCodeButton.setEnabled(false);
        tipView.setText(getString(R.string.login_code_sent, account));
    }

    /** The server accepted the user: signs this device's session in. */
    public void onVerified() {
        if (successHandler != null) {
            successHandler.unregisterReceiver2();
        }
        successHandler = new LoginSuccessHandler(this, 1);
        successHandler.login();
    }

    /**
     * With needCaptcha the server accepted the user and the captcha step runs: once it passes
     * (or the server needs none) the verify is sent again and signs in. Otherwise the server's
     * refusal, if any, is shown.
     */
    public void updateCaptchaState(boolean needCaptcha) {
        if (needCaptcha) {
            boolean phoneMode = findViewById(R.id.login_code_row).getVisibility() == View.VISIBLE;
            GeetestVerifier.getInstance().verify(this, phoneMode ? 1 : 2, new GeetestVerifier.GeetestLoginCallback() {
                @Override
                public void onPhoneLogin(String challenge, String validate, String seccode) {
                    retryVerified();
                }

                @Override
                public void onAutoLogin(boolean image, String challenge, String validate, String seccode) {
                    retryVerified();
                }

                @Override
                public void onEmailLogin(String challenge, String validate, String seccode) {
                    retryVerified();
                }

                @Override
                public void onWeiboLogin(String challenge, String validate, String seccode) {
                    retryVerified();
                }

                @Override
                public void onQqLogin(String challenge, String validate, String seccode) {
                    retryVerified();
                }
            });
        } else {
            tipView.setText(verificationHelper.tipMessage);
        }
    }

    /** The captcha step passed: the same verify again goes on to the session's sign-in. */
    private void retryVerified() {
        String code = text(codeInput);
        verificationHelper.pendingRetry = true;
        verificationHelper.verifyLogin(text(passwordInput), TextUtils.isEmpty(code) ? null : code, text(accountInput));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (successHandler != null) {
            successHandler.unregisterReceiver2();
        }
        super.onDestroy();
    }
}
