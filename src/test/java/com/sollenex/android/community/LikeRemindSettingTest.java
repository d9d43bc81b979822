/*
 * Checks that LikeRemindSetting's switch starts on and that turning it off ends with false stored
 * under the like-receive preference key. The session comes from AppStart.startWithStandIn, with no
 * sign-in, and tearDown pairs it with AppStart.backToProduction.
 */
package com.sollenex.android.community;

import android.app.Application;
import android.widget.CompoundButton;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.SnowballPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The like-reminder switch: turning it off is kept once the server has taken it.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeRemindSettingTest {

    /**
     * The Robolectric application, used to read the preference key from resources and to read the
     * stored preference.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void switchingOffIsKeptAfterTheServerAccepts() throws Exception {
        String key = app.getString(R.string.key_like_receive);
        LikeRemindSetting activity = Robolectric.buildActivity(LikeRemindSetting.class).setup().get();
        CompoundButton remind = activity.findViewById(R.id.sv_remind);
        // The switch must start checked.
        assertTrue(remind.isChecked());

        remind.setChecked(false);
        // getBoolean is read with a default of true, so the wait ends only once false has actually
        // been stored; until then the default keeps it true.
        Wait.until(() -> !SnowballPreferences.getBoolean(app, key, true));
        assertFalse(SnowballPreferences.getBoolean(app, key, true));
    }
}
