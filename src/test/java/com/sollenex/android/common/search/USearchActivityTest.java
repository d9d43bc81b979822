/*
 * Covers the search screen's two states and the picker mode of SearchActivity. Typing switches
 * from the default layout to the results layout at once, but the results are loaded later, so the
 * test advances the main looper by 500 ms and then polls. The picker test opens SearchActivity
 * with EXTRA_SELECT, taps the single match and reads the Stock from the result intent.
 */
package com.sollenex.android.common.search;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen: the default view with today's hot searches, then the results that the
 * stand-in has for the typed text, and the empty view for text it has nothing for.
 */
@RunWith(RobolectricTestRunner.class)
public class USearchActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void typedTextShowsTheStandInsResults() throws Exception {
        USearchActivity activity = Robolectric.buildActivity(USearchActivity.class).setup().get();
        GridView todayHots = activity.findViewById(R.id.gv_today_hot);
        assertTrue(Wait.until(() -> todayHots.getAdapter().getCount() == 2));
        EditText input = activity.findViewById(R.id.search_input_text);
        assertEquals("Moutai margins hold", input.getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_default).getVisibility());

        input.setText("moutai");
        // The results layout is visible as soon as the text changes, before any answer arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_result).getVisibility());
        // Advancing the looper clock by 500 ms runs tasks posted with a delay up to that long, so
        // a search that was delayed after typing can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The composite results page is found by type among the activity's fragments; get() fails
        // the test if no such fragment was added.
        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CompositeSearchFragment).findFirst().get().getView();
        RecyclerView list = page.findViewById(R.id.list);
        assertTrue(Wait.until(() -> list.getAdapter().getItemCount() == 4));
        assertEquals(1, ((android.view.ViewGroup) page.findViewById(R.id.ll_stock_item_container)).getChildCount());

        input.setText("zzz");
        // The same page view serves the next query, so its empty layout is expected to become
        // visible in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Wait.until(() -> page.findViewById(R.id.ll_empty_layout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void pickerHandsTheTappedStockBack() throws Exception {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.EXTRA_SELECT, true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((com.sollenex.android.common.widget.SNBSearchView) activity.findViewById(R.id.search_view)).getInputView().setText("moutai");
        RecyclerView list = activity.findViewById(R.id.list);
        assertTrue(Wait.until(() -> list.getAdapter().getItemCount() == 1));
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // In picker mode the tap finishes the screen, and the picked Stock comes back as the
        // extra_stock parcelable.
        assertEquals(true, activity.isFinishing());
        com.sollenex.temp.stock.Stock picked = shadowOf(activity).getResultIntent().getParcelableExtra("extra_stock");
        assertEquals("SH600519", picked.getSymbol());
    }
}
