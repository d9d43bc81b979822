/*
 * Opens SettingsPushActivity, presses the receive period button and drives the MaterialDialog it
 * shows. Both WheelViews are set directly, and the positive button confirms. The stored string and
 * the on-screen label are then checked against the chosen hours.
 */
package com.sollenex.android.common.setting;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The push settings' receive period: picked on two wheels, kept once the stand-in accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void pickedPeriodIsStoredAndShown() throws Exception {
        SettingsPushActivity screen = Robolectric.buildActivity(SettingsPushActivity.class).setup().get();
        screen.findViewById(R.id.set_receive_period_btn).performClick();
        // The latest dialog is the one the click just opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.start_time)).setCurrentItem(22);
        // The end wheel's row 7 reads 8:00.
        ((WheelView) dialog.findViewById(R.id.end_time)).setCurrentItem(7);
        // Pressing the positive button submits the choice; it is stored later, hence the poll
        // below.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        String key = screen.getString(R.string.key_push_receive_period);
        // Stored as start,end hours: start row 22 and end row 7 give 22,8.
        Wait.until(() -> "22,8".equals(AppPreferences.edit().getString(key, "")));
        assertEquals("22,8", AppPreferences.edit().getString(key, ""));
        // The label shows the same hours with :00 and a dash, including this period that runs past
        // midnight.
        assertEquals("22:00-8:00", ((TextView) screen.findViewById(R.id.text_receive_period)).getText().toString());
    }
}
