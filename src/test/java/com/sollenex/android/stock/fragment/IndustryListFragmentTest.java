/*
 * These tests host IndustryListFragment with a page type argument and keep its ActivityController
 * so that each test can destroy the activity at the end. The first test finds the table tagged 1
 * inside the view pager and reads its row names as the first text of each row view. It then clicks
 * a header cell to reverse the sort and clicks a row to start the stock page. The second test
 * checks that an unmatched type leaves tab 0 current. Rows appear asynchronously, so names returns
 * an empty string until every row is bound, which keeps the Waits polling.
 */
package com.sollenex.android.stock.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The industry list shows the stand-in's plates of its type, sorted as its header asks, and a row
 * opens the plate's page.
 */
@RunWith(RobolectricTestRunner.class)
public class IndustryListFragmentTest {

    /**
     * Shared by the intent builder and by the shadow that records the row click.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsThePlatesOfItsTypeSortsByAHeaderAndOpensARow() throws Exception {
        Bundle args = new Bundle();
        // Type 0003 selects the tab at index 1, as the later getCurrentIndex check shows.
        args.putString("arg_page_type", "0003");
        Intent intent = SingleFragmentActivity.createIntent(app, IndustryListFragment.class, args);
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
        SingleFragmentActivity activity = controller.get();
        // With SingleFragmentActivity hosting one page, the first fragment in its manager is the
        // IndustryListFragment.
        IndustryListFragment fragment = (IndustryListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        View pager = fragment.getView().findViewById(R.id.view_pager);
        // findViewWithTag matches the boxed Integer 1, so the test waits for that page's table to
        // exist and for its three rows to be bound.
        Wait.until(() -> pager.findViewWithTag(1) != null
                && "国产芯片 金融科技 数字经济".equals(names((RefreshableScrollTable) pager.findViewWithTag(1))));
        assertEquals(1, fragment.getCurrentIndex());
        RefreshableScrollTable table = (RefreshableScrollTable) pager.findViewWithTag(1);
        // percent, largest first
        assertEquals("国产芯片 金融科技 数字经济", names(table));

        // the percent column's title reverses the order
        headerCell(table, 2).performClick();
        // headerCell(table, 2) is child 1 of header_layout, the percent title; one click turns
        // largest-first into smallest-first.
        Wait.until(() -> "数字经济 金融科技 国产芯片".equals(names(table)));
        assertEquals("数字经济 金融科技 国产芯片", names(table));

        // After the reverse, row 1 is still the middle plate. The start is read from the
        // application's shadow rather than from the activity's.
        rowView(table, 1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The class is compared by name string only.
        assertEquals("com.sollenex.android.stock.StockDetailActivity", opened.getComponent().getClassName());
        // the page stops refreshing with its view
        controller.destroy();
    }

    @Test
    public void aTypeWithoutItsOwnTabKeyRefreshesTheTabShown() throws Exception {
        Bundle args = new Bundle();
        // HS is another page type, and with it getCurrentIndex stays 0.
        args.putString("arg_page_type", "HS");
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(app, IndustryListFragment.class, args)).setup();
        IndustryListFragment fragment = (IndustryListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(0, fragment.getCurrentIndex());
        // Destroying the activity here ends the page's refreshing along with its view.
        controller.destroy();
    }

    /**
     * Joins the first text of each row with single spaces, for example "A B C" for three rows. If
     * any adapter position has no view holder yet, the method returns an empty string rather than
     * a partial list.
     */
    private static String names(RefreshableScrollTable table) {
        StringBuilder out = new StringBuilder();
        RecyclerView rows = table.recyclerView;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (rows.findViewHolderForAdapterPosition(i) == null) {
                return "";
            }
            // The separator is added only once something has been written, so there is no leading
            // space.
            out.append(out.length() > 0 ? " " : "").append(firstText(rowView(table, i)));
        }
        return out.toString();
    }

    private static View rowView(RefreshableScrollTable table, int row) {
        // The row must already be bound; otherwise findViewHolderForAdapterPosition gives null and
        // the call throws.
        return table.recyclerView.findViewHolderForAdapterPosition(row).itemView;
    }

    private static View headerCell(RefreshableScrollTable table, int column) {
        // Columns are counted from 1 here, so column n is header child n - 1.
        return ((ViewGroup) table.findViewById(R.id.header_layout)).getChildAt(column - 1);
    }

    /**
     * Searches depth-first in child order for the first TextView and returns null when there is
     * none. An empty TextView returns "", which counts as found and stops the search.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
