/*
 * Builds the settings list from a string array, trims it by sign-in state, and maps each tapped
 * position to a screen or to signing out. The list is built once in onCreate, so signing in or out
 * elsewhere doesn't change it until the activity is created again.
 */
package com.sollenex.android.common.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;

/**
 * The settings menu: push settings, privacy settings and, for a signed-in user, signing out
 * (which closes the menu).
 */
public class NewSettingActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        setTitle(R.string.profile_setting);
        String[] entries = getResources().getStringArray(R.array.setting_entries);
        // Signed out, the last entry is dropped, so its position can't be tapped; with four
        // entries, for example, only positions 0 to 2 show.
        int count = AccountManager.getInstance().isLoggedIn() ? entries.length : entries.length - 1;
        ListView list = (ListView) findViewById(R.id.user_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                java.util.Arrays.copyOf(entries, count)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(NewSettingActivity.this, SettingsPushActivity.class));
                } else if (position == 1) {
                    startActivity(new Intent(NewSettingActivity.this, SettingsPrivacyActivity.class));
                } else if (position == 2) {
                    startActivity(new Intent(NewSettingActivity.this, com.sollenex.android.common.AboutActivity.class));
                } else {
                    // Any position past 2 signs out, and finish closes this menu right after.
                    AccountManager.getInstance().logout();
                    finish();
                }
            }
        });
    }
}
