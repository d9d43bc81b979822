/*
 * Drives the signed-in user's profile, followers list, cube list, settings and phone verification
 * screens, and checks what each one shows and what it starts or changes. Each test runs after
 * AppStart.startSignedIn and ends with signOutAndBackToProduction, so account changes made in one
 * test do not carry into the next. Examples of such changes are the sign-out in the settings test
 * and the phone bound in the verification test. Screens are built with buildActivity(...).setup(),
 * and Wait.until polls for data that arrives after setup. Intents the screens start are read back
 * with shadowOf and passed to the next screen.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.setting.NewSettingActivity;
import com.sollenex.android.community.UserListActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CubeListActivity;
import com.sollenex.gear.account.AccountManager;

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

/** The signed-in user's profile from the stand-in, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void showsTheSignedInUserAndOpensTheirFollowers() throws Exception {
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.screen_name);
        // The result of Wait.until is not asserted here. If the name never arrives, the
        // assertEquals below fails instead.
        Wait.until(() -> "alice".contentEquals(name.getText()));
        assertEquals("alice", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logon_user_info_row).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.anonymous_user_info_row).getVisibility());
        assertEquals("120", ((TextView) activity.findViewById(R.id.follower_count)).getText().toString());

        activity.findViewById(R.id.user_followers).performClick();
        // The followers click must start a new activity rather than change this screen. The
        // captured intent is passed on unchanged, so UserListActivity reads the same list type
        // extra that was just checked.
        Intent followers = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, followers.getIntExtra("extra_list_type", 0));
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, followers).setup().get();
        final ListView rows = list.findViewById(R.id.user_list);
        Wait.until(() -> rows.getAdapter().getCount() == 2);
        assertEquals("bob", rows.getAdapter().getItem(0));
        assertEquals("carol", rows.getAdapter().getItem(1));
    }

    /**
     * Builds a User from JSON through Gson, with only id 1001 and screenName alice set, and
     * returns it as the extra_user extra of an intent for the given screen class.
     */
    private static Intent forAlice(Class<?> screen) {
        User alice = new Gson().fromJson("{\"id\":1001,\"screenName\":\"alice\"}", User.class);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("extra_user", alice);
    }

    @Test
    public void cubesAndSettingsOfTheSignedInUser() throws Exception {
        CubeListActivity cubes = Robolectric.buildActivity(CubeListActivity.class, forAlice(CubeListActivity.class)).setup().get();
        final ListView cubeRows = cubes.findViewById(R.id.user_list);
        Wait.until(() -> cubeRows.getAdapter().getCount() == 1);
        assertEquals("Consumer leaders  ZH000001", cubeRows.getAdapter().getItem(0));

        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        ListView entries = settings.findViewById(R.id.user_list);
        assertEquals(4, entries.getAdapter().getCount());
        // Rows are clicked by position. The third row (position 2) must start AboutActivity. The
        // fourth row (position 3) must leave the account signed out and finish the settings
        // screen.
        entries.performItemClick(null, 2, 2);
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        entries.performItemClick(null, 3, 3);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aPhoneIsBoundOnlyWithElevenDigitsAndACode() throws Exception {
        VerifyPhoneNumActivity verify = Robolectric.buildActivity(VerifyPhoneNumActivity.class).setup().get();
        ((EditText) verify.findViewById(R.id.verify_phone)).setText("1380000");
        verify.findViewById(R.id.verify_submit).performClick();
        assertEquals("请输入11位手机号和验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());

        ((EditText) verify.findViewById(R.id.verify_phone)).setText("13800001111");
        ((EditText) verify.findViewById(R.id.verify_code)).setText("1234");
        verify.findViewById(R.id.verify_submit).performClick();
        // Binding arrives asynchronously, so the test polls until the screen finishes before it
        // reads the account's bind info.
        Wait.until(verify::isFinishing);
        assertTrue(verify.isFinishing());
        assertTrue(AccountManager.getInstance().getBindInfo().isPhoneBound());
        assertEquals("13800001111", AccountManager.getInstance().getBindInfo().getPhone());
    }
}
