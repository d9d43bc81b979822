/*
 * Opens H5DebugConfigFragment through SingleFragmentActivity, fills in its host and port fields,
 * presses back, and reads both values from SnowballPreferences under their string-resource keys.
 */
package com.sollenex.android.common.setting;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.commonui.base.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Leaving the H5 debug page keeps the host and port typed there. */
@RunWith(RobolectricTestRunner.class)
public class H5DebugConfigFragmentTest {

    @Test
    public void backKeepsTheTypedHostAndPort() {
        AppStart.ensureStarted();
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), H5DebugConfigFragment.class)).setup().get();
        ((EditText) activity.findViewById(R.id.frag_h5_debug_config_ip)).setText("dev.example");
        ((EditText) activity.findViewById(R.id.frag_h5_debug_config_port)).setText("8080");
        // The values are read only after onBackPressed, and the activity must already be
        // finishing, so saving has to happen on back.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The keys come from string resources, so changing a resource's value moves where the
        // setting is stored.
        assertEquals("dev.example", SnowballPreferences.edit().getString(ResourceUtils.getString(R.string.key_h5_debug_config_ip), ""));
        assertEquals("8080", SnowballPreferences.edit().getString(ResourceUtils.getString(R.string.key_h5_debug_config_port), ""));
    }
}
