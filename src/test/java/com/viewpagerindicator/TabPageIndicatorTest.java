/*
 * Builds a three-page ViewPager in a Robolectric activity and attaches a TabPageIndicator to it.
 * The test checks that the indicator makes one tab per page, titled from the adapter and using the
 * chosen background colour. It also checks that tapping a tab moves the pager and selects that
 * tab, and that only a second tap on the current tab reaches the reselection listener. Finally,
 * choosing a page on the pager must select the matching tab.
 */
package com.viewpagerindicator;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabPageIndicatorTest {

    @Test
    public void tabsFollowThePagerAndTellAReselection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The adapter hands back the page view itself from instantiateItem, which is why
        // isViewFromObject can compare by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // These titles, P0 to P2, become the tab texts; the second tab is expected to read
                // P1.
                return "P" + position;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        TabPageIndicator indicator = new TabPageIndicator(activity);
        // The colour is set before setViewPager builds the tabs, and the second tab's background
        // must be a ColorDrawable of exactly this value.
        indicator.setTextBackgroundColor(0xFF102030);
        indicator.setViewPager(pager);
        final List<Integer> reselected = new ArrayList<>();
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                reselected.add(position);
            }
        });

        // The indicator's first child is taken to be the row holding the tab views, one for each
        // adapter page.
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        TextView second = (TextView) tabs.getChildAt(1);
        assertEquals("P1", second.getText().toString());
        assertEquals(0xFF102030, ((ColorDrawable) second.getBackground()).getColor());

        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(second.isSelected());
        // The first tap changes the current page, so it is not a reselection and the list stays
        // empty; only the second tap, on the tab that is already current, is reported with
        // position 1.
        assertTrue(reselected.isEmpty());
        second.performClick();
        assertEquals(1, (int) reselected.get(0));

        // a page chosen on the pager selects its tab
        pager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
    }
}
