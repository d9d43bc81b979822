/*
 * Opens the report screen for id 42 and type 1. The done button must not be clickable while no
 * note is typed. Then a note is typed and submitted, and the test waits for the screen to finish
 * with the thank-you toast. setUp and tearDown bracket each test with AppStart.startWithStandIn
 * and backToProduction, so the started setup does not leak into other tests.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The "other reason" report screen: nothing is sent while the note is empty; a note is sent to the
 * stand-in and the screen closes with a thank-you.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportDisInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void aNoteIsSentAndTheScreenCloses() throws Exception {
        // The id is put as a long (42L) and the type as an int. On Android, getLongExtra does not
        // read back an extra stored as an int, so the literal types matter.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sollenex.android.common.ReportDisInfoActivity")
                .putExtra("reportSpamId", 42L).putExtra("reportSpamType", 1);
        ReportDisInfoActivity screen = Robolectric.buildActivity(ReportDisInfoActivity.class, intent).setup().get();
        assertFalse(screen.findViewById(R.id.tv_done).isClickable());

        ((EditText) screen.findViewById(R.id.et_content)).setText("misleading headline");
        screen.findViewById(R.id.tv_done).performClick();
        Wait.until(() -> screen.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals("Thanks, your report was sent", ShadowToast.getTextOfLatestToast());
    }
}
