/*
 * Drives LoginActivity the way the app reaches it: a throwaway host activity asks LoginRouter to
 * start sign-in, and the intent that call fired is used to build the screen under test. setUp
 * starts the app with AppStart.startWithStandIn and signs out, so each test begins with nobody
 * logged in. tearDown signs out again, re-inits the router and returns AppStart to production. The
 * tests type into the two fields, press submit, then poll with Wait.until because the outcome
 * arrives asynchronously.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.common.MainActivity;
import com.sollenex.gear.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in screen that the app opens by name: the seed user signs in and the main screen opens;
 * a wrong password is refused and nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity screen;

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        // Without this, a session left by an earlier test would make isLoggedIn true before any
        // click and break the wrong-password check.
        AccountManager.getInstance().logout();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRouter.startLogin(host);
        // The intent LoginRouter actually started is used, rather than one built by hand, so any
        // extras the router adds reach the screen.
        Intent opened = shadowOf(host).getNextStartedActivity();
        screen = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout();
        // A refused sign-in leaves the router waiting, which holds back the app's data loads.
        LoginRouter.init();
        AppStart.backToProduction();
    }

    private void signIn(String user, String password) {
        ((EditText) screen.findViewById(R.id.login_account)).setText(user);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        // The click only starts sign-in; callers must wait for the result before asserting.
        screen.findViewById(R.id.login_submit).performClick();
    }

    @Test
    public void seedUserSignsInAndTheMainScreenOpens() throws Exception {
        signIn("alice", "alice-secret");
        Wait.until(() -> screen.isFinishing());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(1001, AccountManager.getInstance().getUid());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signIn("alice", "guess");
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // Only a substring is checked, so extra wording around the refusal message does not break
        // the test.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wrong user name or password"));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());
    }
}
