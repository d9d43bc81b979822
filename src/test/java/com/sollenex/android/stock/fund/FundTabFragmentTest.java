/*
 * Hosts a FundTabFragment in FundRankListsTest.Host and walks its switch between the stock page
 * tagged "type_stock" and the fund page tagged "type_fund" in its child fragment manager. On the
 * fund side, the test checks the pager's first title and waits for the best-seller list and the
 * yield ranking to load. It also checks the message action's activity start, then switches back.
 * The bestSellers and rankings helpers search the fund centre's child fragments on every call and
 * return null until the wanted page has a view, so the waits can poll them.
 */
package com.sollenex.android.stock.fund;

import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.model.fund.RankItem;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.stock.FundRankListsTest;
import com.sollenex.android.stock.MultiRankListFragment;
import com.sollenex.android.stock.fragment.QuotesCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market tab's stock/fund switch and the fund centre's pages of funds by tab. */
@RunWith(RobolectricTestRunner.class)
public class FundTabFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void fundSwitchShowsTheFundCentreByTabAndStockSwitchesBack() throws Exception {
        FundRankListsTest.Host host = Robolectric.buildActivity(FundRankListsTest.Host.class).setup().get();
        FundTabFragment tab = new FundTabFragment();
        // commitNow attaches the tab at once, so its child fragments can be looked up by tag on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(R.id.option_list_container, tab).commitNow();
        QuotesCenterFragment quotes = (QuotesCenterFragment) tab.getChildFragmentManager().findFragmentByTag("type_stock");
        quotes.getView().findViewById(R.id.page_type_fund).performClick();
        // The switch commits a child transaction; running pending transactions makes the fund page
        // findable and the hide take effect before the asserts.
        tab.getChildFragmentManager().executePendingTransactions();
        FundCenterFragment funds = (FundCenterFragment) tab.getChildFragmentManager().findFragmentByTag("type_fund");
        assertTrue(quotes.isHidden());

        ViewPager pager = funds.getView().findViewById(R.id.pager);
        assertEquals("一周热销", pager.getAdapter().getPageTitle(0).toString());
        // More than one row is needed because row 1 is read next, asking the adapter for a fresh
        // view to get its name.
        assertTrue(Wait.until(() -> bestSellers(funds) != null && bestSellers(funds).getCount() > 1));
        TextView first = bestSellers(funds).getAdapter().getView(1, null, bestSellers(funds)).findViewById(R.id.stock_name);
        assertEquals("Growth Select A", first.getText().toString());

        pager.setCurrentItem(1);
        // After moving to page 1, the wait needs two groups and more than one child in group 0,
        // since child 1 of group 0 is read.
        assertTrue(Wait.until(() -> rankings(funds) != null && rankings(funds).getExpandableListAdapter().getGroupCount() == 2
                && rankings(funds).getExpandableListAdapter().getChildrenCount(0) > 1));
        assertEquals("Growth Select A", ((RankItem) rankings(funds).getExpandableListAdapter().getChild(0, 1)).fd_name);

        funds.getView().findViewById(R.id.action_message).performClick();
        // The message action starts RecentTalkActivity, read from the host's shadow because the
        // host activity issued the start.
        assertEquals(RecentTalkActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        funds.getView().findViewById(R.id.page_type_stock).performClick();
        // Switching back is also a pending child transaction, run before checking that only the
        // fund page is hidden.
        tab.getChildFragmentManager().executePendingTransactions();
        assertTrue(funds.isHidden());
        assertTrue(!quotes.isHidden());
    }

    private static ListView bestSellers(FundCenterFragment funds) {
        for (android.support.v4.app.Fragment page : funds.getChildFragmentManager().getFragments()) {
            // Only a FundSaleListFragment whose view exists counts, and that fragment's root view
            // is the ListView itself.
            if (page instanceof FundSaleListFragment && page.getView() != null) {
                return (ListView) page.getView();
            }
        }
        return null;
    }

    private static ExpandableListView rankings(FundCenterFragment funds) {
        for (android.support.v4.app.Fragment page : funds.getChildFragmentManager().getFragments()) {
            // Only the MultiRankListFragment whose "type" argument is "yield" counts; its list is
            // the refreshable view inside the pull-to-refresh wrapper.
            if (page instanceof MultiRankListFragment && "yield".equals(page.getArguments().getString("type")) && page.getView() != null) {
                return ((PullToRefreshExpandableListView) page.getView().findViewById(R.id.stock_list)).getRefreshableView();
            }
        }
        return null;
    }
}
