/*
 * Opens StockFollowersActivity with symbol and name extras and reads the inner ListView of
 * SNBPullToRefreshListView. names() keeps only User items, yet the expected list holds both
 * section titles and user names, so the section rows are User items too. The test checks the
 * order: a section title, an active user, a second title with its count, then two followers. It
 * then checks that clicking a section row starts nothing and clicking a user row opens that user's
 * profile.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The followers screen lists the stock's active users, then all followers fetched by their ids.
 */
@RunWith(RobolectricTestRunner.class)
public class StockFollowersActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsActiveUsersThenAllFollowers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockFollowersActivity.class)
                .putExtra("extra_symbol", "SH600519").putExtra("extra_name", "Kweichow Moutai");
        StockFollowersActivity activity = Robolectric.buildActivity(StockFollowersActivity.class, intent).setup().get();
        ListView list = ((SNBPullToRefreshListView) activity.findViewById(R.id.stock_followers_list_view)).getRefreshableView();
        Wait.until(() -> names(list).size() >= 5);
        assertEquals("[他们经常讨论这只股票, alice, 全部关注者 2, bob, carol]", names(list).toString());

        // A header row opens nothing; a user row opens that user's profile.
        int headers = list.getHeaderViewsCount();
        // performItemClick positions count the list's header views, so adapter index 0, the first
        // section row, is at position headers.
        list.performItemClick(null, headers, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // headers + 3 is adapter index 3, which is "bob" in the expected order; his profile must
        // carry user id 1002.
        list.performItemClick(null, headers + 3, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The user is read back as the Parcelable extra "extra_user".
        assertEquals(1002, ((User) profile.getParcelableExtra("extra_user")).getUserId());
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // The null check stops the loop before an adapter is set. Items that are not User, such as
        // header views, are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof User) {
                out.add(((User) item).getScreenName());
            }
        }
        return out;
    }
}
