package com.sollenex.android.stock.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.server.BackendStandIn;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The HK/US margin lists: the stand-in's stocks with their financing or short-selling terms. */
@RunWith(RobolectricTestRunner.class)
public class MarginListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Appends TextView texts in child order, descending only into ViewGroups. It returns the same
     * list it was given, so a call can start from a fresh list inline.
     */
    private static List<String> texts(ViewGroup group, List<String> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                out.add(((TextView) group.getChildAt(i)).getText().toString());
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                texts((ViewGroup) group.getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * The empty string is always passed as newInstance's first argument; only the type differs
     * between tests.
     */
    private static SingleFragmentActivity open(String type) {
        return Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), MarginListFragment.class,
                        MarginListFragment.newInstance("", type).getArguments())).setup().get();
    }

    @Test
    public void financingListsTheStocksWithTheirMarginRates() throws Exception {
        SingleFragmentActivity activity = open("financing");
        final RecyclerView rows = activity.findViewById(R.id.table_rows);
        // Three items is what the financing list holds once it has loaded.
        Wait.until(() -> rows.getAdapter().getItemCount() == 3);
        List<String> header = texts((ViewGroup) activity.findViewById(R.id.header_layout), new ArrayList<String>());
        // Five header titles, with the margin-rate title third, at index 2.
        assertEquals(5, header.size());
        assertEquals("融资保证金率", header.get(2));
        // Both MeasureSpecs of 0 mean UNSPECIFIED. The layout to 1080 by 1920 makes the
        // RecyclerView create its row views, and without it texts would find no cells.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        List<String> cells = texts(rows, new ArrayList<String>());
        // The cell list is the failure message, so a failed run shows everything that was read.
        assertTrue(cells.toString(), cells.contains("Tencent") && cells.contains("40.00%") && cells.contains("45.00%"));
    }

    @Test
    public void aFailedRefreshStopsItsSpinner() throws Exception {
        SingleFragmentActivity activity = open("financing");
        final RecyclerView rows = activity.findViewById(R.id.table_rows);
        Wait.until(() -> rows.getAdapter().getItemCount() == 3);
        BackendStandIn.start().stop();
        // The hosted fragment's root view is the RefreshableScrollTable that owns the refresh
        // layout.
        SmartRefreshLayout refresh = ((RefreshableScrollTable) activity.getSupportFragmentManager().getFragments().get(0).getView()).getSmartRefreshLayout();
        refresh.autoRefresh();
        // The test waits for both the toast and the None state, since a toast alone would not show
        // that the spinner has stopped.
        Wait.until(Duration.ofMillis(100), () -> ShadowToast.getLatestToast() != null && refresh.getState() == RefreshState.None);
        assertEquals(RefreshState.None, refresh.getState());
    }

    @Test
    public void shortSellingShowsTheShortTerms() throws Exception {
        SingleFragmentActivity activity = open("securities");
        final RecyclerView rows = activity.findViewById(R.id.table_rows);
        Wait.until(() -> rows.getAdapter().getItemCount() == 3);
        List<String> header = texts((ViewGroup) activity.findViewById(R.id.header_layout), new ArrayList<String>());
        // The securities list has seven header titles, two more than financing, with its
        // margin-rate title at index 2.
        assertEquals(7, header.size());
        assertEquals("做空保证金率", header.get(2));
    }
}
