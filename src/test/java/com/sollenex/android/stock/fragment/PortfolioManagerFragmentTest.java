/*
 * Robolectric tests of PortfolioManagerFragment, hosted in SingleFragmentActivity with a Portfolio
 * parsed from JSON for one group id. Each test signs in through AppStart first and signs out
 * afterwards. It waits for the group's rows to load, then clicks the close, check-all or
 * move-to-top controls. It then checks row order, checkbox state, toasts, the result code and
 * whether the activity finishes. The names and row helpers measure and lay out the list before
 * reading it, so its child views match the adapter's current data.
 */
package com.sollenex.android.stock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.EnvironmentManager;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portfolio manager: a group's stocks from the stand-in in the stock tab, and its close. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioManagerFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    /**
     * Measures and lays out the list in a 480 by 1600 box so its rows exist as children, then
     * collects each row's stock-name text in on-screen order. Rows without that view add nothing,
     * and rows that do not fit in the box are not counted.
     */
    private static List<String> names(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.edit_stock_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The shown row of the stock of that name, or null. */
    static View row(ListView list, String stock) {
        // Called only for its layout side effect, so the children searched below reflect the
        // current data.
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.edit_stock_name);
            if (name != null && stock.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static SingleFragmentActivity open(int groupId) {
        // Only id, name, type and category are set; the group id decides which seeded group's
        // stocks the fragment loads.
        Portfolio portfolio = new Gson().fromJson("{\"id\":" + groupId + ",\"name\":\"g\",\"type\":1,\"category\":1}", Portfolio.class);
        Bundle args = new Bundle();
        args.putInt("extra_category", 1);
        args.putParcelable("extra_portfolio", portfolio);
        // setup() takes the activity through create, start and resume, so the fragment has started
        // its load by the time this returns.
        return Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), PortfolioManagerFragment.class, args)).setup().get();
    }

    @Test
    public void showsTheGroupsStocksAndClosesWhenBothTabsAreSaved() throws Exception {
        SingleFragmentActivity activity = open(2);
        final ListView list = ((PortfolioListView) activity.findViewById(R.id.portfolio_list)).getRefreshableView();
        // Group 2 holds two stocks; waiting on the count keeps the order checks from running
        // against an empty list.
        Wait.until(() -> names(list).size() == 2);
        assertEquals("Kweichow Moutai", names(list).get(0));
        assertEquals("Ping An Bank", names(list).get(1));

        activity.findViewById(R.id.action_close).performClick();
        // Closing saves first and finishes only once the save succeeds, so the test waits for it.
        Wait.until(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSaveThatCannotReachTheServerKeepsTheEditorOpen() throws Exception {
        SingleFragmentActivity activity = open(2);
        final ListView list = ((PortfolioListView) activity.findViewById(R.id.portfolio_list)).getRefreshableView();
        Wait.until(() -> names(list).size() == 2);
        // The address changes after the rows have loaded, so only the save made on close is aimed
        // at the unreachable server.
        EnvironmentManager.getInstance().setEnvironment("http://127.0.0.1:1");
        activity.findViewById(R.id.action_close).performClick();
        // The failed save shows a toast instead of finishing; once the toast is there, the
        // activity must still be open.
        assertTrue(Wait.until(() -> ShadowToast.getLatestToast() != null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void checkAllChecksEveryRowAndMoveToTopReordersThem() throws Exception {
        // Group 1 holds four stocks, Apple among them.
        SingleFragmentActivity activity = open(1);
        final ListView list = ((PortfolioListView) activity.findViewById(R.id.portfolio_list)).getRefreshableView();
        Wait.until(() -> names(list).size() == 4);

        CheckBox all = activity.findViewById(R.id.check_all);
        all.performClick();
        // Lays the list out again so the checkboxes read below show the state after the check-all
        // click.
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.edit_stock_check);
            if (box != null) {
                assertTrue(box.isChecked());
            }
        }
        // row returns null when Apple is not a rendered row, and this line would then throw.
        row(list, "Apple").findViewById(R.id.edit_stock_top).performClick();
        Wait.until(() -> "Apple".equals(names(list).get(0)));
        assertEquals("Apple", names(list).get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void doneSavesTheGroupsOrderWhichTheEditorReadsBack() throws Exception {
        SingleFragmentActivity activity = open(2);
        final ListView list = ((PortfolioListView) activity.findViewById(R.id.portfolio_list)).getRefreshableView();
        assertTrue(Wait.until(() -> names(list).size() == 2));
        // Ping An Bank starts second, so moving it to the top reverses the two rows.
        row(list, "Ping An Bank").findViewById(R.id.edit_stock_top).performClick();
        assertTrue(Wait.until(() -> "Ping An Bank".equals(names(list).get(0))));

        activity.findViewById(R.id.action_close).performClick();
        assertTrue(Wait.until(activity::isFinishing));
        // The activity sets RESULT_OK only on a save that succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A fresh editor for the same group loads the order from the server side, so seeing the
        // new order here proves the save reached it.
        SingleFragmentActivity again = open(2);
        final ListView saved = ((PortfolioListView) again.findViewById(R.id.portfolio_list)).getRefreshableView();
        assertTrue(Wait.until(() -> names(saved).size() == 2));
        assertEquals(Arrays.asList("Ping An Bank", "Kweichow Moutai"), names(saved));
        // The next test's stand-in starts from the seed's groups again.
        BackendStandIn.start().stop();
    }
}
