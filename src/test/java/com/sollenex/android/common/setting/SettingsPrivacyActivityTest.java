/*
 * Checks two settings screens after AppStart.startWithStandIn. Each change is made by a click and
 * then polled for in AppPreferences. A second copy of the screen is then built to prove that it
 * reads the stored value back. Keys come from string resources, so the test uses the same
 * preference names as the screens rather than spelling them out.
 */
package com.sollenex.android.common.setting;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Settings switches and choices are kept in the app's preferences once the server accepts them,
 * and the screens show them when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrivacyActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void strangerSwitchPersists() throws Exception {
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_reject_stranger_msg);
        SettingsPrivacyActivity screen = Robolectric.buildActivity(SettingsPrivacyActivity.class).setup().get();
        SwitchCompat strangers = screen.findViewById(R.id.chk_receiving_info);
        // One click must turn the switch on, since the assertion expects true; the value reaches
        // AppPreferences only later, hence the poll.
        strangers.performClick();
        Wait.until(() -> AppPreferences.edit().getBoolean(key, false));
        assertTrue(AppPreferences.edit().getBoolean(key, false));

        // A fresh activity rather than the same one, so the check is on the stored value and not
        // on the switch's own state.
        SettingsPrivacyActivity again = Robolectric.buildActivity(SettingsPrivacyActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.chk_receiving_info)).isChecked());
    }

    @Test
    public void mentionChoiceIsStoredAndShownChecked() throws Exception {
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_push_mention);
        // The same intent, with page_from set to 2, is reused for the second screen so that both
        // open the same setting.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingPushCommentActivity.class).putExtra("page_from", 2);
        SettingPushCommentActivity screen = Robolectric.buildActivity(SettingPushCommentActivity.class, intent).setup().get();
        assertEquals("People I follow, reposts excluded", ((TextView) screen.findViewById(R.id.tv_reply_all)).getText().toString());
        screen.findViewById(R.id.ll_paid).performClick();
        // Choosing a row closes the screen, so finishing marks the point after which the stored
        // value is read.
        Wait.until(screen::isFinishing);
        // Row 2 is stored as (2 + 1) % 4.
        assertEquals(3, AppPreferences.edit().getInt(key, 0));

        SettingPushCommentActivity again = Robolectric.buildActivity(SettingPushCommentActivity.class, intent).setup().get();
        // Only the chosen row's check mark shows: paid is visible and all is gone.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_paid_check).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.iv_all_check).getVisibility());
    }
}
