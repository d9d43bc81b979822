/*
 * These tests host the Hong Kong change preview and the short-selling list alone, each in a
 * SingleFragmentActivity. The quote helper turns a symbol into the preview's arguments. The first
 * test checks that the preview shows five changes and that its header starts
 * F10StockChangeActivity. The second checks that a symbol with no changes shows the empty view and
 * hides the column titles. A loop opens the short-selling fragment once for each of types 0 and 1
 * and counts the days between the header row and the footer row.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.F10StockChangeActivity;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The F10 preview of a Hong Kong stock's shareholding changes and the short-selling lists. */
@RunWith(RobolectricTestRunner.class)
public class HKStockChangeFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private static SingleFragmentActivity open(Class<? extends android.support.v4.app.Fragment> page, Bundle args) {
        return Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), page, args)).setup().get();
    }

    private static Bundle quote(String symbol) {
        // The same string serves as both the symbol and the name. Every quote built here has type
        // 30, and false is always passed as newInstance's second argument.
        return HKStockChangeFragment.newInstance(new StockQuote(symbol, symbol, 30), false).getArguments();
    }

    @Test
    public void previewShowsFiveChangesAndItsHeaderOpensTheFullList() throws Exception {
        SingleFragmentActivity activity = open(HKStockChangeFragment.class, quote("00700"));
        final ListView list = activity.findViewById(R.id.hk_stock_change_list_view);
        // The test first waits for any row and then asserts exactly five, so a preview of the
        // wrong length makes the test fail rather than keep waiting.
        Wait.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(5, list.getAdapter().getCount());

        activity.findViewById(R.id.hk_stock_change_title_layout).performClick();
        // The click is recorded instead of run, and the shadow returns the intent it would have
        // started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(F10StockChangeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aStockWithoutChangesShowsTheEmptyView() throws Exception {
        SingleFragmentActivity activity = open(HKStockChangeFragment.class, quote("09988"));
        final View empty = activity.findViewById(R.id.empty_view_for_all);
        // Symbol 09988 has no changes, so the test waits for the shared empty view to become
        // visible and then checks that the column titles are gone.
        Wait.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.hk_stock_change_layout_titles).getVisibility());
    }

    @Test
    public void shortSellingListsDealsOrPositionsBySelectedType() throws Exception {
        // Every pass builds its own activity, so the two types never share a list.
        for (int type = 0; type < 2; type++) {
            SingleFragmentActivity activity = open(ShortSellingProportionFragment.class,
                    ShortSellingProportionFragment.newInstance(type, "00700").getArguments());
            final ListView list = activity.findViewById(android.R.id.list);
            // More than three entries means the header row, the footer row and at least two days.
            // Type 0 must end at 5 entries, which is 3 days, and type 1 at 4 entries, which is 2
            // days.
            Wait.until(() -> list.getAdapter().getCount() > 3);
            // the header and the footer row around the days
            assertEquals(type == 0 ? 3 : 2, list.getAdapter().getCount() - 2);
        }
    }
}
