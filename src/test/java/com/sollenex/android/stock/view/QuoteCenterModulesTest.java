/*
 * Drives the market tab's US ETF plate, the connect quota view and the applied-status popup on a
 * plain activity. Each test builds a view and polls with Wait.until until the loaded rows appear.
 * It then checks texts and the intent of the next started activity. The ETF test follows that
 * intent into USETFRankActivity and locates the fragment shown for the chosen kind through
 * groups().
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.stock.USETFRankActivity;
import com.sollenex.android.stock.model.USETFType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The market tab's US ETF plate opens the ETF rank screen on the chosen kind; the connect module
 * shows each channel's quota and inflow.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterModulesTest {

    /**
     * Created in setUp after AppStart.startWithStandIn, so every view built on it loads through
     * that start-up.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so backToProduction always follows the start-up done
        // in setUp.
        AppStart.backToProduction();
    }

    @Test
    public void etfPlateOpensRankScreenOnTheChosenKind() throws Exception {
        USETFPlateView plate = new USETFPlateView(host);
        // Attaching the root gives the RecyclerView a window, so it lays out and creates the child
        // cells read below.
        host.setContentView(plate.rootView);
        RecyclerView grid = plate.rootView.findViewById(R.id.recycler_view);
        // Waits for three cells with the second named Sector, which means the data is bound and
        // not just the adapter created.
        Wait.until(() -> grid.getChildCount() == 3 && text(grid.getChildAt(1), R.id.child_name).equals("Sector"));
        assertEquals("88.30 -0.56%", text(grid.getChildAt(1), R.id.child_current_percent));
        assertEquals("452.10 +1.23%", text(grid.getChildAt(0), R.id.child_current_percent));

        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(USETFRankActivity.class.getName(), intent.getComponent().getClassName());
        // Clicking the second cell, Sector, sends kind type 312 as the Parcelable "bean" extra.
        assertEquals(312, ((USETFType) intent.getParcelableExtra("bean")).getType());

        // The screen opens on the kind's tab, with its group expanded and ranked by change.
        USETFRankActivity rank = Robolectric.buildActivity(USETFRankActivity.class, intent).setup().get();
        // All four conditions must hold before anything is read; groups() returns null until the
        // chosen fragment has a view, so it is called first in the chain.
        Wait.until(() -> rank.getSupportFragmentManager().getFragments().size() == 2 && groups(rank) != null
                && groups(rank).getExpandableListAdapter().getGroupCount() == 2
                && groups(rank).getExpandableListAdapter().getChildrenCount(0) == 3);
        ExpandableListView groups = groups(rank);
        assertEquals("Broad market", groups.getExpandableListAdapter().getGroup(0));
        // Only the chosen kind's group, index 1, opens expanded, and it holds two children while
        // group 0 holds three.
        assertFalse(groups.isGroupExpanded(0));
        assertTrue(groups.isGroupExpanded(1));
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void connectRowsShowQuotaAndInflowByChannel() throws Exception {
        QuoteCenterHGTInfoView view = new QuoteCenterHGTInfoView(host);
        // The title stays empty until the quota data arrives, so waiting on it gates every read
        // below.
        Wait.until(() -> !text(view.rootView.findViewById(R.id.row_1_column_1), R.id.title).isEmpty());
        // Row one holds the northbound channels (types 2 and 4), row two the southbound (1 and 3).
        assertEquals(host.getString(R.string.tong_hgt), text(view.rootView.findViewById(R.id.row_1_column_1), R.id.title));
        View sz = view.rootView.findViewById(R.id.row_1_column_2);
        // The row-one, column-two channel shows a net outflow with a leading minus; the first
        // southbound channel does not.
        assertTrue(text(sz, R.id.fund_inflow).startsWith("-"));
        assertFalse(text(view.rootView.findViewById(R.id.row_2_column_1), R.id.fund_inflow).startsWith("-"));
        // "- -" would mean no balance had been bound to the cell.
        assertFalse(text(sz, R.id.available_balance).equals("- -"));
    }

    @Test
    public void statusPopupHighlightsTheChosenStatus() {
        List<String> clicked = new ArrayList<>();
        AppliedStatusPopup popup = new AppliedStatusPopup(host, new String[]{"All", "Applied", "Listed"}, "Applied",
                v -> clicked.add(((TextView) v).getText().toString()));
        // The content view is the list itself; measuring and laying it out by hand creates its
        // rows without showing the popup.
        RecyclerView list = (RecyclerView) popup.getContentView();
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);
        // Position 1 is "Applied", the value passed as current, so it alone carries blu_level3.
        TextView applied = (TextView) list.getChildAt(1);
        assertEquals(host.getResources().getColor(R.color.blu_level3), applied.getCurrentTextColor());
        assertTrue(((TextView) list.getChildAt(0)).getCurrentTextColor() != applied.getCurrentTextColor());
        // The listener receives the clicked TextView, and the test records its text.
        list.getChildAt(2).performClick();
        assertEquals("[Listed]", clicked.toString());
    }

    /**
     * Takes the last fragment whose arguments hold a positive showType, falling back to the first
     * fragment. It returns null until that fragment has a view, so it can be polled inside
     * Wait.until.
     */
    private static ExpandableListView groups(USETFRankActivity rank) {
        Fragment shown = rank.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : rank.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("showType", -1) > 0) {
                shown = f;
            }
        }
        if (shown.getView() == null) {
            return null;
        }
        return ((PullToRefreshExpandableListView) shown.getView().findViewById(R.id.stock_list)).getRefreshableView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
