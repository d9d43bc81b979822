/*
 * Adds RecommendUserByIndustryFragment to a bare FragmentActivity with an industry id argument and
 * waits for its user list to load. It then clicks a row's follow button and checks that the user
 * is marked as followed at once. Finally it polls the HTTP client's unfollowUser until the backend
 * reports one follow removed, which shows that the click's follow reached the server.
 */
package com.sollenex.android.community.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.community.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The industry's recommended users load from the stand-in; the follow button follows at once.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendUserByIndustryFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void loadsTheIndustrysUsersAndFollowsOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendUserByIndustryFragment fragment = new RecommendUserByIndustryFragment();
        Bundle args = new Bundle();
        // The fragment reads the industry from this argument, so the key must match the fragment's
        // own "extra_industry_id".
        args.putInt("extra_industry_id", 3);
        fragment.setArguments(args);
        // commitNow runs the transaction synchronously, so getView on the next line already
        // returns the inflated view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.lv_recommend_user);
        // The wrapped adapter has no header positions, so getItem(1) below is the second user.
        ListAdapter users = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Wait.until(() -> users.getCount() == 2);
        assertEquals(2, users.getCount());

        User carol = (User) users.getItem(1);
        assertEquals("carol", carol.getScreenName());
        assertFalse(carol.isFollowing());
        // A fresh row is bound to position 1, so its follow button acts on carol.
        View row = users.getView(1, null, list);
        row.findViewById(R.id.add_attention).performClick();
        // The flag changes on the model object as soon as the click is handled, before any reply
        // arrives.
        assertTrue(carol.isFollowing());

        // The stand-in holds the follow: unfollowing carol removes one.
        AtomicReference<JsonObject> removed = new AtomicReference<>();
        java.util.concurrent.atomic.AtomicBoolean asking = new java.util.concurrent.atomic.AtomicBoolean();
        // Wait.until calls this lambda repeatedly, so each call may start a request and then
        // reports whether the latest reply shows one removal.
        Wait.until(() -> {
            // one request at a time, asked again while the click's follow has not reached the stand-in
            if ((removed.get() == null || removed.get().get("count").getAsInt() == 0) && asking.compareAndSet(false, true)) {
                ApiManager.getHttpClient().unfollowUser(1003, new ClientCallback<JsonObject>(null) {
                    @Override
                    public void onResponse(JsonObject response) {
                        // The reply is stored before asking is cleared, so the next poll sees it
                        // before it can start another request.
                        removed.set(response);
                        asking.set(false);
                    }
                });
            }
            return removed.get() != null && removed.get().get("count").getAsInt() == 1;
        });
        assertEquals(1, removed.get().get("count").getAsInt());
    }
}
