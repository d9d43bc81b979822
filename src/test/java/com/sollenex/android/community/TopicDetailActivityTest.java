/*
 * Opens TopicDetailActivity under Robolectric and checks that its first two pager tabs each load
 * the topics of their own group. It reads each tab's list from the GroupTopicFragment at that
 * index in the activity's fragment manager. Every load is asynchronous, so each assertion follows
 * a Wait.until.
 */
package com.sollenex.android.community;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.fragment.GroupTopicFragment;
import com.sollenex.android.community.model.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The topic page: each tab lists the topics of its group. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        // Only the backend is restored, because this test never signs in.
        AppStart.backToProduction();
    }

    private static ListView list(TopicDetailActivity screen, int tab) {
        // Assumes the activity's fragments are all GroupTopicFragment and are listed in tab order.
        GroupTopicFragment page = (GroupTopicFragment) screen.getSupportFragmentManager().getFragments().get(tab);
        return ((SNBPullToRefreshListView) page.getView().findViewById(R.id.sw_list)).getRefreshableView();
    }

    private static long firstId(ListView list) {
        // Returns the first data row's id; the header count is the adapter position of that row.
        return ((Status) list.getAdapter().getItem(list.getHeaderViewsCount())).getStatusId();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void eachTabListsItsGroupsTopics() throws Exception {
        TopicDetailActivity screen = Robolectric.buildActivity(TopicDetailActivity.class).setup().get();
        ListView all = list(screen, 0);
        Wait.until(() -> rows(all) == 2);
        assertEquals(7302L, firstId(all));

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        Wait.until(() -> rows(list(screen, 1)) == 2);
        assertEquals(7402L, firstId(list(screen, 1)));
        // Switching to the second tab leaves the first tab's list with its two rows.
        assertEquals(2, rows(all));
    }
}
