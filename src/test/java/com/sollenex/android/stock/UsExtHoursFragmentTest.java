/*
 * Checks that the US extended-hours screen, hosted in SingleFragmentActivity, fills the first page
 * of its pager, then moves to the second page when the after indicator is tapped, and fills that
 * page too. setUp calls AppStart.startWithStandIn before each test and tearDown calls
 * AppStart.backToProduction after it, so the screen loads whatever startWithStandIn sets up. shows
 * searches a view tree for an exact text. firstRowShows measures and lays out the pager itself
 * before each look at a page's list, so the rows it checks have been placed.
 */
package com.sollenex.android.stock;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;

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

/** US extended hours: the pre-market and after-hours movers, a page each, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UsExtHoursFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Depth-first search that stops at the first hit. A TextView matches only when its whole text
     * equals the given one, and a ViewGroup matches if any descendant does. Any other view never
     * matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the page's first row names this stock, once the page has loaded. */
    private static boolean firstRowShows(ViewPager pager, int page, String name) throws InterruptedException {
        return Wait.until(() -> {
            // The pager is measured at a fixed 1080 by 1800 pixels on every check, so rows created
            // since the previous check are laid out too. The page is found by child index, so this
            // relies on the pager holding that page as its child at that index.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1800);
            View root = pager.getChildAt(page);
            // A page not yet created, a missing list or an empty list all give false instead of an
            // exception, so the condition simply reports false until the row appears.
            RecyclerView list = root == null ? null : (RecyclerView) root.findViewById(R.id.recycler_view);
            return list != null && list.getChildCount() > 0 && shows(list.getChildAt(0), name);
        });
    }

    @Test
    public void listsThePreMarketThenTheAfterHoursMovers() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), UsExtHoursFragment.class)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertTrue(firstRowShows(pager, 0, "Tesla"));

        // The tap is expected to switch pages. Idling the main looper runs the posted work before
        // the current item is checked.
        activity.findViewById(R.id.indicator_after).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(firstRowShows(pager, 1, "Apple"));
    }
}
