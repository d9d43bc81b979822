package com.sollenex.android.trade.fragment;

import android.content.Context;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The trade message switch: stored (inverted) once the stand-in took the setting. */
@RunWith(RobolectricTestRunner.class)
public class TradeNotificationFragmentTest {

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void turningMessagesOnIsStoredAfterTheServerTookIt() throws Exception {
        AppStart.startWithStandIn();
        Context context = RuntimeEnvironment.getApplication();
        // The key comes from the same string resource the fragment uses, so the test reads the
        // preference the switch writes.
        String key = context.getString(R.string.key_push_trade_message);
        SwitchButton notify = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(context, TradeNotificationFragment.class)).setup().get().findViewById(R.id.notify_open);
        // The switch starts off before any tap.
        assertFalse(notify.isChecked());

        notify.setChecked(true);
        // Reading with a default of true means an unwritten key also reads true, so the wait ends
        // only once false has actually been stored.
        Wait.until(() -> !SnowballPreferences.getBoolean(context, key, true));
        assertFalse(SnowballPreferences.getBoolean(context, key, true));
        // The switch is still on after the stored value changes.
        assertTrue(notify.isChecked());
    }
}
