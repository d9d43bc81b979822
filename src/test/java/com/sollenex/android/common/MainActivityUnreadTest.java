package com.sollenex.android.common;

import android.view.View;

import com.google.gson.Gson;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen asks for the signed-in user's unread messages and shows their count. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUnreadTest {

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void theSignedInUsersUnreadCountShowsOnTheBadge() throws Exception {
        AppStart.startWithStandIn();
        RxEventBus.unreadCountSubject.onNext(0);
        AccountSession.getInstance().save(new Gson().fromJson("{\"access_token\":\"alice-seed-token\",\"uid\":1001}", LoginResponse.class));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Wait.until(() -> activity.messageNotice.getVisibility() == View.VISIBLE));
        assertEquals("7", activity.messageNotice.getText().toString());
    }
}
