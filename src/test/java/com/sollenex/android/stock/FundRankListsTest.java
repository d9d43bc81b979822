/*
 * Tests the fund center's ranking pages by hosting each fragment in a bare activity and reading
 * its list adapter once data has arrived. Each test builds a page, adds it to the host, waits
 * until the adapter holds the expected rows, then checks counts and cell values. The ranking lists
 * are expandable lists whose groups are kinds of fund, and each group's first child is a title
 * row. The best-seller list is a plain list whose adapter position 0 is its title row. Setup and
 * teardown pair AppStart.startWithStandIn with AppStart.backToProduction around every test.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.model.fund.RankItem;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.stock.fund.FundSaleListFragment;
import com.sollenex.temp.AppBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fund center's pages: the week's best sellers and the rankings by kind of fund. */
@RunWith(RobolectricTestRunner.class)
public class FundRankListsTest {

    /** Hosts a page as the fund center's pager does. */
    public static class Host extends AppBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The container takes the id that host() adds pages into, so the fragment transaction
            // can find a view to put the page in.
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.option_list_container);
            setContentView(container);
        }
    }

    /**
     * Runs before each test and is undone by tearDown, so no test leaves the app in the
     * startWithStandIn state.
     */
    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Builds the activity through its lifecycle with setup(). It then adds the page with
     * commitNow, which runs the transaction at once, so page.getView() is non-null as soon as this
     * returns.
     */
    private static Host host(android.support.v4.app.Fragment page) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.option_list_container, page).commitNow();
        return host;
    }

    @Test
    public void rankingListsEachKindOfTheTab() throws Exception {
        MultiRankListFragment page = MultiRankListFragment.newInstance("yield", "Performance");
        host(page);
        // The pull-to-refresh wrapper holds the real ExpandableListView, and the adapter checks go
        // through that inner list.
        final ExpandableListView list = ((PullToRefreshExpandableListView) page.getView().findViewById(R.id.stock_list)).getRefreshableView();
        // Waits for both kind groups and for a filled first group, since the groups can show
        // before their children do.
        Wait.until(() -> list.getExpandableListAdapter().getGroupCount() == 2 && list.getExpandableListAdapter().getChildrenCount(0) > 0);
        // The result of Wait.until is not checked, so on a timeout this assertion reports the real
        // group count.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The stock funds: a title row, then the three funds.
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
        // Child 1 is the first fund because child 0 is the title row.
        assertEquals("Growth Select A", ((RankItem) list.getExpandableListAdapter().getChild(0, 1)).fd_name);
        assertEquals(true, list.isGroupExpanded(0));
    }

    @Test
    public void unknownRankingStaysEmpty() throws Exception {
        MultiRankListFragment page = MultiRankListFragment.newInstance("nothing", "None");
        host(page);
        ExpandableListView list = ((PullToRefreshExpandableListView) page.getView().findViewById(R.id.stock_list)).getRefreshableView();
        // Its answer is in once a known ranking hosted after it lists its kinds.
        MultiRankListFragment known = MultiRankListFragment.newInstance("yield", "Performance");
        // A wait for zero groups on the unknown page would pass at once, before any answer came.
        // The test waits on a page hosted after it and then checks the first page.
        host(known);
        ExpandableListView knownList = ((PullToRefreshExpandableListView) known.getView().findViewById(R.id.stock_list)).getRefreshableView();
        assertTrue(Wait.until(() -> knownList.getExpandableListAdapter().getGroupCount() == 2));
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void bestSellersListUnderATitleRow() throws Exception {
        FundSaleListFragment page = new FundSaleListFragment();
        host(page);
        // This fragment's root view is itself the ListView.
        final ListView list = (ListView) page.getView();
        Wait.until(() -> list.getAdapter().getCount() > 1);
        ListAdapter adapter = list.getAdapter();
        // Four rows: the title row at position 0 and three best sellers.
        assertEquals(4, adapter.getCount());
        // Builds row 1, the first seller, straight from the adapter, so no layout pass is needed.
        android.view.View row = adapter.getView(1, null, list);
        assertEquals("Growth Select A", ((android.widget.TextView) row.findViewById(R.id.stock_name)).getText().toString());
        assertEquals("3.2150", ((android.widget.TextView) row.findViewById(R.id.column_two)).getText().toString());
    }
}
