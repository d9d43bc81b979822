/*
 * Checks that FindPeopleActivity lists recommended users and then, after an industry is picked,
 * only that industry's users. The test reads the industry list and the user list straight from the
 * view tree and compares the screen names shown, in order, with Wait.until covering the loads from
 * the server.
 */
package com.sollenex.android.community;

import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Find people: recommended users, then an industry's users, from the stand-in; followed users are left out. */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    /**
     * Every adapter item is cast to User, so the list must hold no header, footer or other item
     * type.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((User) list.getAdapter().getItem(i)).getScreenName());
        }
        return names;
    }

    @Test
    public void showsRecommendedUsersThenAnIndustrysUsers() throws Exception {
        FindPeopleActivity activity = Robolectric.buildActivity(FindPeopleActivity.class).setup().get();
        final ListView industries = activity.findViewById(R.id.industry_list);
        // The user list is child 1 of the refresh container, not looked up by id.
        final ListView users = (ListView) ((ViewGroup) activity.findViewById(R.id.smart_refresh_container)).getChildAt(1);
        // Two industries and a non-empty user list must both be present; the assertion below is
        // what fails if the wait gives up.
        Wait.until(() -> industries.getAdapter().getCount() == 2 && !shown(users).isEmpty());
        assertEquals("[alice, carol]", shown(users).toString());

        // Clicks position 1 with id 3; no row view is passed, so the click handler must work from
        // the position and id alone.
        industries.performItemClick(null, 1, 3);
        Wait.until(() -> shown(users).size() == 1);
        assertEquals("[carol]", shown(users).toString());
    }
}
