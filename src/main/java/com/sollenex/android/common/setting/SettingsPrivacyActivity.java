/*
 * Shows one switch for rejecting messages from strangers, starting from the locally stored flag
 * (off when never saved), and sends each user toggle to the server as "1" or "0". The local flag
 * is written only after the server accepts it. On failure the switch is reset to the stored value,
 * and isReverting is raised around that reset so the listener does not send it as a new request.
 */
package com.sollenex.android.common.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

/**
 * 隐私设置
 */
public class SettingsPrivacyActivity extends AppBaseActivity {

    @BindView(R.id.chk_receiving_info)
    SwitchButton receivingInfo;

    protected KeyValueStorage settingStore;

    /**
     * True only while onErrorResponse resets the switch; the checked-change listener returns early
     * while it is set.
     */
    private boolean isReverting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_setting);
        setContentView(R.layout.common_setting_privacy);
        ButterKnife.bind(this);
        settingStore = AppPreferences.edit();
        // 拒绝接收陌生人消息
        boolean tacticValue = settingStore.getBoolean(getString(R.string.key_reject_stranger_msg), false);
        // Set before the listener is attached, so restoring the saved state sends no request.
        receivingInfo.setChecked(tacticValue);
        receivingInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isReverting) {
                    return;
                }
                // The same resource string serves as both the server parameter name and the local
                // storage key; passing it as key selects the matching branch in both callbacks.
                saveSetting(new String[]{getString(R.string.key_reject_stranger_msg)}, new String[]{isChecked ? "1" : "0"}, getString(R.string.key_reject_stranger_msg));
            }
        });
    }

    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    /**
     * 保存表单设置。
     *
     * @param names  参数key的数组
     * @param values 值的数组。
     * @param key    用于保存的key
     */
    private void saveSetting(String[] names, String[] values, final String key) {
        ApiManager.peekInstance().getHttpClient().updateSettings(names, values, new ClientCallback<ApiResult>(SettingsPrivacyActivity.this) {
            @Override
            public void onResponse(ApiResult result) {
                // Only this key has local handling; any other key gets neither a local write nor a
                // revert.
                if (key.equals(getString(R.string.key_reject_stranger_msg))) {
                    // values[0] is the "1" or "0" built by the listener, so "1" means rejecting is
                    // on.
                    boolean bValue = "1".equals(values[0]);
                    settingStore.putBoolean2(key, bValue);
                    receivingInfo.setChecked(bValue);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
                if (key.equals(getString(R.string.key_reject_stranger_msg))) {
                    // Raised before setChecked so the listener ignores the change this reset
                    // makes, and lowered right after so later user taps are sent again.
                    isReverting = true;
                    receivingInfo.setChecked(settingStore.getBoolean(key, false));
                    isReverting = false;
                }
            }

        });
    }
}
