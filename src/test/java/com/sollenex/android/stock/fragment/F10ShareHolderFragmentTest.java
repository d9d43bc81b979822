/*
 * These tests drive two shareholder fragments, each hosted alone in a SingleFragmentActivity that
 * Robolectric builds, with AppStart switched before every test and switched back after it. Each
 * test waits until the fragment's views fill in, then reads table cells by row and column through
 * cell. At the end each test clicks the section title and checks which detail activity the click
 * started. The A-share test also taps the third button of the switch group, which brings up the
 * top-ten table, and the Hong Kong test checks that the US list stays hidden.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.F10HKShareHolderDetailActivity;
import com.sollenex.android.stock.F10ShareHolderDetailActivity;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The F10 shareholder sections: an A-share's holder counts and top holders, a HK stock's holders. */
@RunWith(RobolectricTestRunner.class)
public class F10ShareHolderFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test and pairs with backToProduction in tearDown, so each test begins
        // from the same start and leaves nothing switched for the next.
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private static SingleFragmentActivity open(Class<? extends Fragment> page, Bundle args) {
        // setup() takes the activity through create, start and resume, so the fragment's views
        // exist when get() returns. Their data may still be on its way, which is why the tests
        // wait before they assert.
        return Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), page, args)).setup().get();
    }

    /** The cell texts of a table's row (0 is the title row). */
    private static String cell(View table, int row, int column) {
        // The casts assume every row is a ViewGroup whose children are TextViews. A row or column
        // out of range makes getChildAt return null, and the call then fails with a
        // NullPointerException instead of an assertion message.
        return ((TextView) ((ViewGroup) ((ViewGroup) table).getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void anAShareShowsHolderCountsThenItsTopHolders() throws Exception {
        // Only the bundle that newInstance builds reaches the activity, so whatever the quote puts
        // into those arguments is all the hosted page receives.
        SingleFragmentActivity activity = open(F10ShareHolderFragment.class,
                F10ShareHolderFragment.newInstance(new StockQuote("SH600519", "Kweichow Moutai", 11)).getArguments());
        final ViewGroup numbers = activity.findViewById(R.id.shareholder_number);
        final TextView restricts = activity.findViewById(R.id.shareholder_restricts);
        // Four children are the title row plus three data rows. Waiting on both the table and the
        // restricted-share text keeps the assertions from running before either has been filled.
        Wait.until(() -> numbers.getChildCount() == 4 && restricts.getVisibility() == View.VISIBLE);
        // Row 1, column 1 is the first data row's second cell; row 0 would be the title.
        assertEquals("18.73万", cell(numbers, 1, 1));
        assertTrue(restricts.getText().toString().contains("0.96%"));

        ((SNBTabSwitchButtonGroup) activity.findViewById(R.id.switch_button)).getChildAt(2).performClick();
        // Looked up only after the click on child 2 of the switch group, the tab that shows the
        // top-ten table.
        final ViewGroup top10 = activity.findViewById(R.id.shareholder_top10);
        // Four children here means the title row plus three holders.
        Wait.until(() -> top10.getChildCount() == 4);
        assertEquals(View.VISIBLE, top10.getVisibility());
        // Column 0 of the first data row holds the holder's name.
        assertEquals("Moutai Group", cell(top10, 1, 0));

        activity.findViewById(R.id.shareholder_title).performClick();
        // Robolectric records the start instead of launching anything, and getNextStartedActivity
        // hands back that recorded intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(F10ShareHolderDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aHongKongStockListsItsMainHolders() throws Exception {
        // The Hong Kong quote, type 30, goes to a different fragment class from the A-share one.
        SingleFragmentActivity activity = open(ShareHolderFragment.class,
                ShareHolderFragment.newInstance(new StockQuote("00700", "Tencent", 30)).getArguments());
        final ViewGroup list = activity.findViewById(R.id.hk_list);
        // Two children are the title row and a single holder.
        Wait.until(() -> list.getChildCount() == 2);
        assertEquals("Naspers", cell(list, 1, 0));
        // For a Hong Kong stock only hk_list is filled, so us_list must be GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.us_list).getVisibility());

        activity.findViewById(R.id.shareholder_title).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(F10HKShareHolderDetailActivity.class.getName(), next.getComponent().getClassName());
    }
}
