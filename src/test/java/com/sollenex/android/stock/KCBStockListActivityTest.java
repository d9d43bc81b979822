/*
 * Opens the STAR market list screen, checks that the pager adapter yields the applied page at
 * position 0 and the qualified page at position 1, then taps the second tab and checks that the
 * pager moves to it. The tab indicator and the pager are linked, so a tab click changes the
 * pager's current item.
 */
package com.sollenex.android.stock;

import android.support.v4.view.ViewPager;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stock.fragment.KcbAppliedFragment;
import com.sollenex.android.stock.fragment.KcbQualifiedFragment;
import com.viewpagerindicator.SimpleTabIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The STAR market screen pages between the applied and the qualified companies by its tabs. */
@RunWith(RobolectricTestRunner.class)
public class KCBStockListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void theTabsTurnThePages() {
        KCBStockListActivity activity = Robolectric.buildActivity(KCBStockListActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // getItem builds the fragment for a position, so these checks test the adapter's
        // position-to-page mapping.
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof KcbAppliedFragment);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof KcbQualifiedFragment);

        SimpleTabIndicator tabs = (SimpleTabIndicator) activity.findViewById(R.id.indicator);
        ((android.view.ViewGroup) tabs).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }
}
