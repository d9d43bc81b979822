/*
 * Seeds the user repository with bob, then opens SearchNameCardActivity and checks the mutual
 * list, a search and the picked result. Typing "car" must bring exactly one result, carol with id
 * 1003. Tapping carol must set RESULT_OK and return her as the extra_name_card parcelable.
 * tearDown goes back to production, so the seeded start does not carry over.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.model.User;
import com.sollenex.android.user.repository.UserRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a user's card: the mutual followers are listed (refreshed from the stand-in), typed
 * text searches the stand-in's users, and the tapped user goes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchNameCardActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        // Bob is set as both following and followed, which makes him a mutual follower. The list
        // must hold him right after setup, with no wait.
        User bob = new User();
        bob.setUserId(1002);
        bob.setScreenName("bob");
        bob.setFollowing(true);
        bob.setFollowMe(true);
        UserRepository.getInstance().saveUsers(Collections.singletonList(bob));
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void aSearchedUserGoesBackToTheCaller() throws Exception {
        SearchNameCardActivity activity = Robolectric.buildActivity(SearchNameCardActivity.class).setup().get();
        StickyListHeadersListView mutual = activity.findViewById(R.id.list_view);
        assertEquals(1, mutual.getAdapter().getCount());
        assertEquals("bob", ((User) mutual.getAdapter().getItem(0)).getScreenName());

        ((EditText) activity.findViewById(R.id.search_text)).setText("car");
        ListView results = activity.findViewById(R.id.search_name_card_list);
        // Search results arrive after the text change, so the test polls for a first row before
        // asserting there is exactly one.
        Wait.until(() -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        User picked = shadowOf(activity).getResultIntent().getParcelableExtra("extra_name_card");
        assertEquals("carol", picked.getScreenName());
        assertEquals(1003, picked.getUserId());
    }
}
