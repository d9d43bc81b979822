/*
 * Opens QuotesCenterIndustryListFragment in a SingleFragmentActivity, with arguments naming the
 * page type, sort field and direction. It follows the result into the view pager's first page, a
 * TableFixHeaders. The test waits for the rows to render, clicks a header to reverse the order,
 * then clicks a row and reads the activity start that Robolectric's shadow application records.
 * The names helper turns the table's bound rows into one space-separated string, which the waits
 * poll until it matches.
 */
package com.sollenex.android.stock.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.view.TableFixHeaders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quote centre's plate list: the tab of the asked type loads the stand-in's plates in the
 * asked order, a column's title reverses it, and a plate opens its ranked stocks.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotesCenterIndustryListFragmentTest {

    /**
     * The same application builds the intent and is passed to shadowOf, which records the activity
     * started by the plate click.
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
    public void loadsTheTabsPlatesSortsByAColumnAndOpensAPlate() throws Exception {
        Bundle args = new Bundle();
        args.putString("arg_page_type", "SW2014");
        args.putString("arg_order_by", "percent");
        args.putString("arg_order", "desc");
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(app, QuotesCenterIndustryListFragment.class, args)).setup();
        View pager = controller.get().findViewById(R.id.view_pager);
        // The condition needs both the page tagged 0 and its loaded rows, since either may arrive
        // later than the other.
        Wait.until(Duration.ofMillis(100), () -> pager.findViewWithTag(0) != null
                && "食品饮料 银行 房地产".equals(names((TableFixHeaders) pager.findViewWithTag(0))));
        TableFixHeaders table = (TableFixHeaders) pager.findViewWithTag(0);
        assertEquals("食品饮料 银行 房地产", names(table));

        // the change column's title (the second scrolling column) reverses the order
        ViewGroup header = (ViewGroup) ((ViewGroup) table.findViewById(R.id.header_layout)).getChildAt(1);
        // The click makes the table reload, so the wait polls for the reversed order instead of
        // reading the rows at once.
        header.getChildAt(0).performClick();
        Wait.until(Duration.ofMillis(100), () -> "房地产 银行 食品饮料".equals(names(table)));
        assertEquals("房地产 银行 食品饮料", names(table));

        // Position 1 in the reversed order is 银行, so S1101 is the code that plate's row carries
        // into extra_ind_code.
        table.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sollenex.android.stock.StockRankMoreTableActivity", opened.getComponent().getClassName());
        assertEquals("S1101", opened.getStringExtra("extra_ind_code"));
        // The activity is destroyed before tearDown switches AppStart back to production.
        controller.destroy();
    }

    private static String names(TableFixHeaders table) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < table.recyclerView.getAdapter().getItemCount(); i++) {
            // A position that is not yet bound has no view holder. Returning "" makes the caller's
            // comparison fail, so the wait keeps polling instead of hitting a
            // NullPointerException.
            if (table.recyclerView.findViewHolderForAdapterPosition(i) == null) {
                return "";
            }
            View row = table.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            // Names are joined with single spaces and none before the first, so three rows give
            // "食品饮料 银行 房地产".
            out.append(out.length() > 0 ? " " : "").append(((TextView) row.findViewById(android.R.id.text1)).getText());
        }
        return out.toString();
    }
}
