/*
 * Runs the user guide's two screens while signed in against the backend from
 * AppStart.startSignedIn: the hot stocks grid, and the recommended users screen, which is opened
 * with a comma-separated list of stock symbols. recommend builds that screen from an intent, and
 * each test waits for the asynchronous load before it checks adapters and visibility.
 */
package com.sollenex.android.common.userguide;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.model.RecommendStock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user guide's screens: the hot stocks grid lists the stand-in's stocks; the users recommended
 * for the imported stocks come grouped by stock, all selected, and "done" follows them; stocks
 * nobody is recommended for show the empty page, and no stocks close the page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideScreensTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        // Signs out and restores production so that later tests start clean.
        AppStart.signOutAndBackToProduction();
    }

    /**
     * Passes the ids as one comma-separated string in the stock_ids extra; setup() runs the full
     * create, start and resume cycle before returning.
     */
    private static RecommendUserActivity recommend(String stockIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendUserActivity.class)
                .putExtra("stock_ids", stockIds);
        return Robolectric.buildActivity(RecommendUserActivity.class, intent).setup().get();
    }

    @Test
    public void hotStocksListsTheGuidesStocks() throws Exception {
        HotStocksActivity activity = Robolectric.buildActivity(HotStocksActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_hot_stock);
        // Waits for the first load to fill the grid's adapter.
        Wait.until(() -> grid.getAdapter().getCount() > 0);
        boolean listed = false;
        // Scans every item rather than a fixed position, so the order of the guide's stocks does
        // not matter.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            listed |= "SH600519".equals(((RecommendStock) grid.getAdapter().getItem(i)).getSymbol());
        }
        assertTrue(listed);
    }

    @Test
    public void usersOfTheImportedStocksAreFollowedWhenDone() throws Exception {
        RecommendUserActivity activity = recommend("SH600519,SZ000001");
        ExpandableListView list = activity.findViewById(R.id.el_recommend_user);
        // Two symbols give two groups, one for each stock.
        Wait.until(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The second group holds two recommended users, and group 0 is already expanded when the
        // list first shows.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(list.isGroupExpanded(0));

        // Done follows the selected users and closes the screen once that is finished, hence the
        // wait.
        activity.findViewById(R.id.tv_done).performClick();
        Wait.until(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stocksWithoutRecommendationsShowTheEmptyPage() throws Exception {
        RecommendUserActivity activity = recommend("AAPL");
        // A symbol with no recommendations shows the empty layout and hides the list.
        Wait.until(() -> activity.findViewById(R.id.ll_no_user_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_user_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.el_recommend_user).getVisibility());

        // An empty id string makes the screen finish during setup itself, so no wait is needed.
        assertTrue(recommend("").isFinishing());
    }
}
