/*
 * Checks ReplierProfileActivity in two uses: as a page that loads the signed-in user's details
 * from the BackendStandIn server, and as a reward form that checks the amount before handing a
 * PaidAskData to the editor.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.model.PaidAskData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The replier's page shows the signed-in user's verification and balance from the stand-in; the
 * reward form sends a reward question of at least 1 yuan to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplierProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test needs a signed-in session; tearDown signs out again.
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void showsTheRepliersVerificationAndBalance() throws Exception {
        ReplierProfileActivity page = Robolectric.buildActivity(ReplierProfileActivity.class).setup().get();
        TextView balance = page.findViewById(R.id.replier_balance);
        // The balance is filled in after an asynchronous load, so the test waits until the view
        // has any text at all.
        Wait.until(() -> balance.getText().length() != 0);
        // The amount appears with two decimal places, 88.50.
        assertEquals("余额 ¥88.50", balance.getText().toString());
        assertEquals("alice", ((TextView) page.findViewById(R.id.replier_name)).getText().toString());
        assertEquals("未实名认证", ((TextView) page.findViewById(R.id.replier_verify)).getText().toString());
    }

    @Test
    public void aRewardOfAtLeastOneYuanOpensTheEditor() {
        // extra_ui_mode 2 is the same mode the timeline menu's reward item sends in
        // PostMenuActivityTest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplierProfileActivity.class)
                .putExtra("extra_ui_mode", 2).putExtra("extra_direct", true);
        ReplierProfileActivity form = Robolectric.buildActivity(ReplierProfileActivity.class, intent).setup().get();
        EditText reward = form.findViewById(R.id.replier_reward);
        // 0.5 is below the 1 yuan minimum: a toast appears and no activity is started.
        reward.setText("0.5");
        form.findViewById(R.id.replier_reward_next).performClick();
        assertEquals("悬赏金额至少1元", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        // 5 passes the check: the editor is started with write type 7 and amount 5.0, and the form
        // closes.
        reward.setText("5");
        form.findViewById(R.id.replier_reward_next).performClick();
        Intent editor = shadowOf(form).getNextStartedActivity();
        assertEquals(7, editor.getIntExtra("extra_write_type", 0));
        // A delta of 0 demands that the parsed amount equals 5.0 exactly.
        assertEquals(5d, ((PaidAskData) editor.getParcelableExtra("extra_paid_ask_data")).getAmount(), 0);
        assertTrue(form.isFinishing());
    }
}
