/*
 * Opens the simulated-trading ranking fragment against the backend that AppStart.startWithStandIn
 * selects, takes the first page's list out of the rank pager and waits for the period's ranks to
 * arrive. It then calls onFilterSelected on the fragment directly and waits for the same list to
 * hold the filtered ranks, and checks the filter label. rows returns 0 while the list has no
 * adapter, so it can be polled from the start.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.model.SpRank;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The simulated-trading ranking: the stand-in's ranks of the period, then of the chosen filter. */
@RunWith(RobolectricTestRunner.class)
public class SpRankFragmentTest {

    @After
    public void tearDown() {
        // Switches AppStart back after the test so its backend choice does not carry over.
        AppStart.backToProduction();
    }

    @Test
    public void showsTheDayRanksAndTheFollowedOnesAfterTheFilter() throws Exception {
        AppStart.startWithStandIn();
        Context context = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(context, SpRankFragment.class)).setup().get();
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.rank_view_pager);
        // Idling lets the pager create its first page before its child views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first child of the first page is used as the day list, and the same list object is
        // checked after filtering, so the filter reloads it in place.
        ListView dayList = (ListView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);

        // The first rank is checked by name and then by symbol, and another rank by name at
        // position 2.
        assertTrue(Wait.until(() -> rows(dayList) > 0 && "稳健价值".equals(rankAt(dayList, 0).getName())));
        assertEquals("ZH100101", rankAt(dayList, 0).getSymbol());
        assertEquals("白酒龙头", rankAt(dayList, 2).getName());

        SpRankFragment fragment = (SpRankFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The filter is chosen by label and index 1; afterwards the list holds a single rank and
        // the label view shows the chosen text.
        fragment.onFilterSelected("关注", 1);
        assertTrue(Wait.until(() -> rows(dayList) > 0 && "短线快手".equals(rankAt(dayList, 0).getName())));
        assertEquals(1, rows(dayList));
        assertEquals("关注", ((android.widget.TextView) activity.findViewById(R.id.rank_filter_text)).getText().toString());
    }

    private static int rows(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Returns 0 instead of failing while the adapter is unset, so it can be polled before
        // loading ends.
        return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
    }

    private static SpRank rankAt(ListView list, int position) {
        // Unlike rows, this expects the adapter to be set and the position to lie within the
        // wrapped rows.
        return (SpRank) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(position);
    }
}
