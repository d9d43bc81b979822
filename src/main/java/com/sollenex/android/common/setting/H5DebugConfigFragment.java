/*
 * Loads the debug settings (enable flag, HTTPS flag, host and port) from key-value storage into
 * form widgets when the view is created. Later it writes the widgets' current values back to
 * storage and pushes them into the shared AppContext singleton. Load and save resolve the same
 * keys through ResourceUtils from string resources, so both steps address the same entries. The
 * save step runs inside isLazyLoadEnabled and reads the widget fields and the storage handle set
 * in onViewCreated, so it needs the view to have been created first.
 */
package com.sollenex.android.common.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.AccountGate;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.gear.common.js.AppContext;
import com.sollenex.temp.BaseFragment;

import org.jetbrains.annotations.NotNull;

public class H5DebugConfigFragment extends BaseFragment {

    private CheckBox enableCheckBox;
    private CheckBox httpsCheckBox;
    private EditText ipEdit;
    private EditText portEdit;

    /**
     * Storage handle set in onViewCreated and reused by the save step; it stays null until the
     * view exists.
     */
    private KeyValueStorage storage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_h5_debug_config, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.h5_debug_config);
        enableCheckBox = (CheckBox) view.findViewById(R.id.frag_h5_debug_config_switch);
        httpsCheckBox = (CheckBox) view.findViewById(R.id.frag_h5_debug_config_https);
        ipEdit = (EditText) view.findViewById(R.id.frag_h5_debug_config_ip);
        portEdit = (EditText) view.findViewById(R.id.frag_h5_debug_config_port);

        storage = SnowballPreferences.edit();
        // Defaults when a key is absent: both flags off, port "80", and a preset host.
        boolean enabled = storage.getBoolean(ResourceUtils.getString(R.string.key_h5_debug_config_enable), false);
        boolean enableHttps = storage.getBoolean(ResourceUtils.getString(R.string.key_h5_debug_config_https_enable), false);
        String ip = storage.getString(ResourceUtils.getString(R.string.key_h5_debug_config_ip), "app.example");
        String port = storage.getString(ResourceUtils.getString(R.string.key_h5_debug_config_port), "80");

        enableCheckBox.setChecked(enabled);
        httpsCheckBox.setChecked(enableHttps);
        ipEdit.setText(ip);
        portEdit.setText(port);
    }

    @Override
    public boolean isLazyLoadEnabled() {
        String ip = ipEdit.getText().toString();
        String port = portEdit.getText().toString();
        boolean enableHttps = httpsCheckBox.isChecked();
        boolean enable = enableCheckBox.isChecked();

        storage.putBoolean2(ResourceUtils.getString(R.string.key_h5_debug_config_enable), enable);
        storage.putBoolean2(ResourceUtils.getString(R.string.key_h5_debug_config_https_enable), enableHttps);
        storage.putString2(ResourceUtils.getString(R.string.key_h5_debug_config_ip), ip);
        storage.putString2(ResourceUtils.getString(R.string.key_h5_debug_config_port), port);

        // Host, port and HTTPS are applied as entered.
        AppContext.getInstance().setDebugHost(ip);
        AppContext.getInstance().setDebugPort(port);
        // Debug mode turns on only when the switch is checked and AccountGate also allows
        // debugging, so a checked box alone is not enough. The stored enable flag still keeps the
        // raw checkbox value.
        AppContext.getInstance().setDebugEnabled(enable && AccountGate.getInstance().isDebugAllowed());
        AppContext.getInstance().setHttpsEnabled(enableHttps);
        // The base class result is returned unchanged; saving and applying the settings is a side
        // effect of this call.
        return super.isLazyLoadEnabled();
    }

}
