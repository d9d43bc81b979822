/*
 * Opens the winners list through its own start method and, once its loads settle, checks the stock
 * symbols each tab fragment shows. It then checks that picking another day in the calendar reloads
 * the list, and that tapping a row opens a detail screen whose arrows step to a neighbouring
 * stock. The helpers walk the view tree. tab finds a fragment's root view by its argument, symbols
 * gathers every symbol cell beneath it in layout order, find locates an enabled text view by its
 * text, and rowOf climbs from a cell to the clickable row.
 */
package com.sollenex.android.stock.winnerslist;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.winnerslist.fragment.WinnerslistFragment;
import com.sollenex.android.stockchart.fragment.KlineChartFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The winners list: the latest day's stocks by tab, a day picked in the calendar, and a stock's
 * dragon-tiger days, stepping through the listed stocks.
 */
@RunWith(RobolectricTestRunner.class)
public class WinnerslistActivityTest {

    /**
     * Each test starts through AppStart and tearDown returns it to production with
     * backToProduction, so one test's setting does not reach the next.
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
     * The start is driven from a plain caller activity, so the intent under test is the one
     * WinnerslistActivity.start builds. The recorded intent is then built into a real, set-up
     * activity.
     */
    private static WinnerslistActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WinnerslistActivity.start(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(WinnerslistActivity.class, started).setup().get();
    }

    @Test
    public void listsTheLatestDayByTabThenThePickedDay() throws Exception {
        WinnerslistActivity activity = open();
        View all = tab(activity, 0);
        // The Wait.until result is asserted, so a load that never finishes fails here rather than
        // in the equality check below.
        assertTrue(Wait.until(() -> symbols(all).size() == 3));
        // The largest change first.
        assertEquals(Arrays.asList("SZ000001", "SH600519", "SH600036"), symbols(all));
        // Position 1 maps to argument 2 in tab, and that tab shows two of the three stocks.
        assertTrue(Wait.until(() -> symbols(tab(activity, 1)).size() == 2));
        assertEquals(Arrays.asList("SH600519", "SH600036"), symbols(tab(activity, 1)));
        assertEquals("2025-06-16", text(activity, R.id.tv_calendar));
        assertEquals("沪深: 3", text(activity, R.id.tv_market_count));

        activity.findViewById(R.id.iv_calendar).performClick();
        // This result is not asserted. If day 13 never appears, the assertNotNull below fails
        // instead.
        Wait.until(() -> find((ViewGroup) activity.findViewById(R.id.fl_calendar), "13") != null);
        View day = find((ViewGroup) activity.findViewById(R.id.fl_calendar), "13");
        assertNotNull(day);
        day.performClick();
        // The list and the date label both follow the picked day. Position 2 maps to argument 3.
        assertTrue(Wait.until(() -> symbols(all).equals(Arrays.asList("SH600036", "SZ000002"))));
        assertEquals("2025-06-13", text(activity, R.id.tv_calendar));
        assertTrue(Wait.until(() -> symbols(tab(activity, 2)).equals(Arrays.asList("SZ000002"))));
    }

    @Test
    public void aRowOpensItsDragonTigerDaysAndTheArrowsStepThroughTheList() throws Exception {
        WinnerslistActivity activity = open();
        View all = tab(activity, 0);
        assertTrue(Wait.until(() -> symbols(all).size() == 3));
        // rowOf climbs from the symbol text to the first ancestor with a click listener, which is
        // the row that opens the detail.
        rowOf(find((ViewGroup) all, "SH600519")).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        LongHuListDetailActivity detail = Robolectric.buildActivity(LongHuListDetailActivity.class, started).setup().get();
        ListView days = detail.findViewById(R.id.long_hu_list_view);
        assertTrue(Wait.until(() -> days.getCount() == 2));
        assertEquals("Kweichow Moutai-龙虎榜", text(detail, R.id.long_hu_list_detail_action_bar_stock_name));
        Fragment list = detail.getSupportFragmentManager().findFragmentById(R.id.long_hu_list_detail_fragment);
        // The detail's list fragment hosts the K-line chart as a child fragment under this tag.
        assertTrue(list.getChildFragmentManager().findFragmentByTag("long_hu_chart_fragment_tag") instanceof KlineChartFragment);

        // In list order SZ000001 sits before SH600519, so the left arrow moves to it, and its
        // detail lists one day.
        detail.findViewById(R.id.long_hu_list_detail_arrow_left).performClick();
        assertTrue(Wait.until(() -> days.getCount() == 1));
        assertEquals("SZ000001", text(detail, R.id.long_hu_list_detail_action_bar_subtitle));
    }

    /**
     * Maps a tab position to the fragment's "type_fragment" argument. Position 0 stays 0 and any
     * other position n becomes n + 1, so positions 1 and 2 look up 2 and 3. When no fragment
     * matches, it throws AssertionError.
     */
    private static View tab(WinnerslistActivity activity, int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WinnerslistFragment && fragment.getArguments().getInt("type_fragment") == (type == 0 ? 0 : type + 1)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static List<String> symbols(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * A tv_symbol view's text is added without searching inside it. Groups are searched
     * depth-first in child order, so the list follows the layout order.
     */
    private static void collect(View view, List<String> out) {
        if (view.getId() == R.id.tv_symbol) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Searches depth-first and returns the first enabled TextView whose text equals the given
     * string, or null. A disabled cell with the same text is passed over.
     */
    private static View find(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString()) && child.isEnabled()) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The cell itself is returned if it has a click listener. Otherwise the walk moves up one
     * parent at a time.
     */
    private static View rowOf(View cell) {
        View view = cell;
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
