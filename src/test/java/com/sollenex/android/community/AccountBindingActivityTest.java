/*
 * Opens the account binding screen while signed in and checks that it loads the bound accounts,
 * that the email row opens a dialog, and that the phone row starts the phone binding screen with
 * the current number attached. text reads the shown text of a TextView by its id.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The accounts bound to the signed-in user, from the stand-in; the bound phone opens its page. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    private static String text(AccountBindingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBoundAccountsAndOpensThePhone() throws Exception {
        AccountBindingActivity screen = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
        // Waits for the asynchronous load to fill the phone row before it reads the other rows.
        Wait.until(() -> "13800000001".equals(text(screen, R.id.phone_number)));
        assertEquals("13800000001", text(screen, R.id.phone_number));
        assertEquals("alice_w", text(screen, R.id.weibo_name));
        // An unbound account shows the text "未绑定" in place of a name.
        assertEquals("未绑定", text(screen, R.id.qq_name));

        screen.findViewById(R.id.email_binding).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        screen.findViewById(R.id.phone_binding).performClick();
        // The phone row passes its number on under extra_phone_num.
        Intent phone = shadowOf(screen).getNextStartedActivity();
        assertEquals(BindingPhoneNumActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("13800000001", phone.getStringExtra("extra_phone_num"));
    }
}
