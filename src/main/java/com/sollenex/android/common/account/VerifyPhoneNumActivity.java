/*
 * Binds a new phone number to the signed-in account in two server steps. sendCode asks the server
 * to send a code to the typed number. bind sends the number and code together; on success it
 * updates the local account record, shows a toast and closes. Both steps read the number from the
 * field at click time, so if the number is edited after the code is sent, the edited number is the
 * one bound.
 */
package com.sollenex.android.common.account;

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
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;

/**
 * Binds a phone number to the account: the number, a code sent to it, then the binding, after
 * which the screen closes. Callers say why in "extra_verify_phone_intent".
 */
public class VerifyPhoneNumActivity extends AppBaseActivity {

    private EditText phoneView;
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        setTitle(R.string.verify_phone_title);
        phoneView = (EditText) findViewById(R.id.verify_phone);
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
                bind();
            }
        });
    }

    private void sendCode() {
        String phone = phoneView.getText().toString().trim();
        // Only the length is checked: exactly 11 characters after trimming, so " 12345678901 "
        // passes. Anything else stops with a toast before any request is made.
        if (phone.length() != 11) {
            ToastUtils.show(R.string.verify_phone_invalid);
            return;
        }
        ApiManager.getHttpClient().sendPhoneCode(phone, new ClientCallback<JsonObject>(this) {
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

    private void bind() {
        String phone = phoneView.getText().toString().trim();
        String code = codeView.getText().toString().trim();
        // This applies the same length rule as sendCode, plus a non-empty code; the code's format
        // is left to the server.
        if (phone.length() != 11 || TextUtils.isEmpty(code)) {
            ToastUtils.show(R.string.verify_phone_invalid);
            return;
        }
        ApiManager.getHttpClient().bindPhone(phone, code, new ClientCallback<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject result) {
                // The local account is told of the number only after the server confirms. A
                // failure just shows the error and keeps the screen open.
                AccountManager.getInstance().onPhoneBound(phone);
                ToastUtils.show(R.string.verify_phone_bound);
                finish();
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtils.showError(e);
            }
        });
    }
}
