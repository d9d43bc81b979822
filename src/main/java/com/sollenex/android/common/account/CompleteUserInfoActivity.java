/*
 * Asks a new user for a display name and saves it as the account's "screen_name" setting. The
 * outcome reaches listeners only through local broadcasts: the save callback sends success, and
 * onDestroy sends the error action whenever the screen goes away without a successful save. The
 * saved flag links the two, so it must be set before finish.
 */
package com.sollenex.android.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

/**
 * Where a newly registered user (say, through a third-party sign-in: "extra_register_by") gives
 * the name others see. Saving tells the screen that opened it through the local broadcast
 * "completeUserInfoSuccess"; leaving without saving, or a failed save, through
 * "completeUserInfoError". With "extra_navigate_to_main" the main screen follows a save.
 */
public class CompleteUserInfoActivity extends AppBaseActivity {

    /**
     * These are plain intents carrying only an action. Listeners must register with
     * LocalBroadcastManager for these strings, since global receivers never see local broadcasts.
     */
    static final String ACTION_SUCCESS = "com.sollenex.android.intent.action.completeUserInfoSuccess";
    static final String ACTION_ERROR = "com.sollenex.android.intent.action.completeUserInfoError";

    private EditText nameInput;
    private boolean saved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_user_info);
        nameInput = findViewById(R.id.complete_user_name);
        TextView registerBy = findViewById(R.id.complete_user_register_by);
        String platform = getIntent().getStringExtra("extra_register_by");
        // Without a platform the line is hidden rather than shown with an empty name.
        if (TextUtils.isEmpty(platform)) {
            registerBy.setVisibility(View.GONE);
        } else {
            registerBy.setText(getString(R.string.complete_user_register_by, platform));
        }
        findViewById(R.id.complete_user_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.complete_user_name_empty);
            return;
        }
        // updateSettings takes parallel arrays of keys and values. Here there is one pair:
        // "screen_name" to the trimmed name.
        ApiManager.getHttpClient().updateSettings(new String[]{"screen_name"}, new String[]{name},
                new ClientCallback<JsonElement>(this) {
                    @Override
                    public void onResponse(JsonElement result) {
                        // This is set before finish, so onDestroy, which runs afterwards, sends no
                        // error broadcast.
                        saved = true;
                        broadcast(ACTION_SUCCESS);
                        if (getIntent().getBooleanExtra("extra_navigate_to_main", false)) {
                            startActivity(new Intent(CompleteUserInfoActivity.this, MainActivity.class));
                        }
                        finish();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        // A failed save only shows the error and keeps the screen open for another
                        // try. The error broadcast waits until the user leaves.
                        ToastUtils.handleException(e);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // isChangingConfigurations skips the case where the activity is torn down for rotation or
        // another config change. There it is rebuilt and the user has not left, so no error is
        // sent.
        if (!saved && !isChangingConfigurations()) {
            broadcast(ACTION_ERROR);
        }
        super.onDestroy();
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
