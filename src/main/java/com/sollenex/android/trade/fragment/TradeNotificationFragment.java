/*
 * Toggles a trade message push setting: the switch state is sent to the server through
 * updateSettings and, only on a successful result, mirrored into a local boolean preference. The
 * preference holds the inverse of the switch, so a checked switch means the server value is "0"
 * and the stored value is false.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.BaseFragment;

import org.jetbrains.annotations.NotNull;

public class TradeNotificationFragment extends BaseFragment {

    /**
     * Preference key resolved in onCreate; it is the same key that onViewCreated reads directly.
     */
    private String messageKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.setting);
        messageKey = getString(R.string.key_push_trade_message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_notification_setting, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SwitchButton notifySwitcher = (SwitchButton) view.findViewById(R.id.notify_open);
        // Default true means the switch starts unchecked when nothing has been stored.
        notifySwitcher.setChecked(!SnowballPreferences.getBoolean(getContext(), getString(R.string.key_push_trade_message), true));
        notifySwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationEnabled(isChecked);
            }
        });
    }

    private void setNotificationEnabled(final boolean enabled) {
        // The requesting dialog is closed in both the failure and success callbacks.
        showRequestingDialog();
        String settingKey = getString(R.string.server_key_trade_message);
        // Checked sends "0" and unchecked sends "1" under the server key.
        String newValue = enabled ? "0" : "1";
        ApiManager.peekInstance().getHttpClient().updateSettings(new String[]{settingKey}, new String[]{newValue}, new ClientCallback<ApiResult>(this) {
            @Override
            public void onFailure(SNBFClientException exception) {
                dismissDialog();
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(ApiResult response) {
                dismissDialog();
                // Only a success result writes the preference, storing the inverse of enabled; a
                // failure shows the error and leaves the preference as it was.
                if (response.isSuccess()) {
                    SnowballPreferences.putBoolean(getContext(), messageKey, !enabled);
                }
            }
        });
    }

}
