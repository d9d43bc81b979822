/*
 * Follows the phone change flow through three screens. The binding screen shows the current number
 * and starts account verification in mode 3. Two verification screens built from the same intent
 * then refuse a wrong code and accept the right one, and the second goes on to
 * VerifyPhoneNumActivity. The backend's replies come from the server set up by
 * AppStart.startWithStandIn.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.account.AccountVerificationActivity;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * Changing the bound phone: the current number, then the account verified with a code sent to
 * it (a wrong code refused), then the new number's binding.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingPhoneNumActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void theAccountIsVerifiedBeforeANewNumber() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingPhoneNumActivity.class)
                .putExtra("extra_phone_num", "13800001111");
        BindingPhoneNumActivity screen = Robolectric.buildActivity(BindingPhoneNumActivity.class, intent).setup().get();
        // The number comes from the extra_phone_num extra and is shown after a fixed prefix.
        assertEquals("当前手机号：13800001111", ((TextView) screen.findViewById(R.id.tv_current_phone)).getText().toString());
        screen.findViewById(R.id.tv_change_phone_num).performClick();
        Intent verify = shadowOf(screen).getNextStartedActivity();
        // getIntExtra falls back to 0, so a missing mode extra fails this check.
        assertEquals(3, verify.getIntExtra("extra_init_mode", 0));
        // The binding screen finishes as soon as verification starts.
        assertTrue(screen.isFinishing());

        // Built from the intent the binding screen started, so it carries the same mode and
        // number.
        AccountVerificationActivity wrong = Robolectric.buildActivity(AccountVerificationActivity.class, verify).setup().get();
        ((EditText) wrong.findViewById(R.id.verify_code)).setText("000000");
        wrong.findViewById(R.id.verify_submit).performClick();
        // Waits for either outcome, so a screen that finishes in error ends the wait at once and
        // fails the checks that follow.
        Wait.until(() -> wrong.isFinishing() || "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());

        // A fresh screen from the same intent, because the first one stays on its error.
        AccountVerificationActivity right = Robolectric.buildActivity(AccountVerificationActivity.class, verify).setup().get();
        assertEquals("13800001111", ((EditText) right.findViewById(R.id.verify_phone)).getText().toString());
        ((EditText) right.findViewById(R.id.verify_code)).setText("246810");
        // The code the backend accepts here; after it the screen finishes and opens the new
        // number's binding.
        right.findViewById(R.id.verify_submit).performClick();
        Wait.until(() -> right.isFinishing() || "".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(right.isFinishing());
        assertEquals(VerifyPhoneNumActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
    }
}
