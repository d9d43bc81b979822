/*
 * Checks a one-time code for the account passed in before that account is changed. onCreate shows
 * the account in a locked field and wires two buttons: one asks the server to send a code to the
 * account, the other sends the typed code to be checked. Only a successful check closes the screen
 * with RESULT_OK. In the phone-change mode it first opens VerifyPhoneNumActivity.
 */
package com.sollenex.android.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

/**
 * Verifies the account ("extra_account", its bound phone) with a code sent to it before the
 * account changes. In mode 3 ("extra_init_mode", changing the bound phone) a verified account goes
 * on to binding the new number; other modes close verified.
 */
public class AccountVerificationActivity extends AppBaseActivity {

    /**
     * The value of "extra_init_mode" that chains on to binding a new phone. The default 0, and any
     * other value, just close the screen.
     */
    static final int MODE_CHANGE_PHONE = 3;

    private String account;
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        setTitle(R.string.account_verification_title);
        account = getIntent().getStringExtra("extra_account");
        EditText phoneView = (EditText) findViewById(R.id.verify_phone);
        phoneView.setText(account);
        // Both requests use the account field, not this view's text, so disabling the view keeps
        // what is shown equal to what is sent.
        phoneView.setEnabled(false);
        codeView = (EditText) findViewById(R.id.verify_code);
        findViewById(R.id.verify_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.verify_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    private void sendCode() {
        // A missing "extra_account" leaves account null, so both sendCode and verify stop here
        // with a toast.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(R.string.verify_phone_invalid);
            return;
        }
        ApiManager.getHttpClient().sendPhoneCode(account, new ClientCallback<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject result) {
                ToastUtils.show(R.string.verify_code_sent);
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtils.showError(e);
            }
        });
    }

    private void verify() {
        String code = codeView.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
            ToastUtils.show(R.string.verify_phone_invalid);
            return;
        }
        ApiManager.getHttpClient().verifyAccount(account, code, new ClientCallback<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject result) {
                // The new screen is started before finish, so it opens on top as this one closes,
                // and its result never comes back here.
                if (getIntent().getIntExtra("extra_init_mode", 0) == MODE_CHANGE_PHONE) {
                    startActivity(new Intent(AccountVerificationActivity.this, VerifyPhoneNumActivity.class)
                            .putExtra("extra_verify_phone_intent", "change_phone"));
                }
                // A failed check leaves the screen open with no result set, so the caller gets
                // RESULT_CANCELED if the user backs out.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtils.showError(e);
            }
        });
    }
}
