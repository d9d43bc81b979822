/*
 * Shows a switch for the like-reminder setting, starting from the local preference, which reads as
 * on when it was never saved. Each toggle sends the new value to the server as "1" or "0" and
 * records a tracking event. The local preference is rewritten only after the server reports
 * success, so a failed request leaves the stored value as it was, even though the switch already
 * shows the new position.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

public class LikeRemindSetting extends AppBaseActivity {

    private String likeReceiveKey;
    private SwitchButton remindSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("点赞提醒设置");
        setContentView(R.layout.activity_like_remind);

        likeReceiveKey = getString(R.string.key_like_receive);
        remindSwitch = (SwitchButton) findViewById(R.id.sv_remind);
        // The default of true means a user who never saved this key sees reminders enabled.
        remindSwitch.setChecked(SnowballPreferences.getBoolean(this, likeReceiveKey, true));

        remindSwitch.setOnCheckedChangeListener((button, isChecked) -> onRemindToggled(button, isChecked));
    }

    private void onRemindToggled(CompoundButton button, boolean isChecked) {
        saveRemindSetting(isChecked);
        // The event is tracked as soon as the request is issued, without waiting for its result,
        // so it is recorded even when the save later fails.
        EventTracker.track(new TrackEvent(1805, 0));
    }

    private void saveRemindSetting(final boolean remind) {
        // save on server
        String key = getString(R.string.server_key_like_receive);
        // The server takes the flag as a string: true becomes "1" and false becomes "0".
        String value = remind ? "1" : "0";
        ApiManager.peekInstance().getHttpClient().setUserSettings(new String[]{key}, new String[]{value}, new ClientCallback<ApiResult>(this) {
            @Override
            public void onError(SNBFClientException error) {
                Logger.INSTANCE.d("onErrorResponse error = " + error);
                ToastUtils.showError(error);
            }

            @Override
            public void onResponse(ApiResult response) {
                Logger.INSTANCE.d("onResponse response = " + response);
                // Only a successful result updates the local copy; on error a toast is shown
                // instead, so the next launch shows the last value the server accepted.
                if (response.isSuccess()) {
                    // save on local
                    SnowballPreferences.putBoolean(LikeRemindSetting.this, likeReceiveKey, remind);
                }
            }
        });
    }

    @Override
    protected void initAppRouter() {
        // In night mode the night theme is set directly and the parent's initAppRouter is not
        // called.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
