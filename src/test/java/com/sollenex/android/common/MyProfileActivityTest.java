package com.sollenex.android.common;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.UserListActivity;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's profile from the stand-in, and their followers from it. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        AccountSession.getInstance().save(new Gson().fromJson("{\"access_token\":\"alice-seed-token\",\"uid\":1001}", LoginResponse.class));
    }

    @After
    public void tearDown() {
        AccountSession.getInstance().clear();
        AppStart.backToProduction();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheSignedInUserAndOpensTheirFollowers() throws Exception {
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.screen_name);
        await(() -> "alice".contentEquals(name.getText()));
        assertEquals("alice", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logon_user_info_row).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.anonymous_user_info_row).getVisibility());
        assertEquals("120", ((TextView) activity.findViewById(R.id.follower_count)).getText().toString());

        activity.findViewById(R.id.user_followers).performClick();
        Intent followers = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, followers.getIntExtra("extra_list_type", 0));
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, followers).setup().get();
        final ListView rows = list.findViewById(R.id.user_list);
        await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("carol", rows.getAdapter().getItem(0));
    }
}
