/*
 * Robolectric tests for the banner and its dot indicator. The first test feeds three strings
 * through a minimal BaseBannerAdapter, moves the banner's pager, and reads which dot is active and
 * which string a page binds. The second builds an indicator straight from attributes and checks
 * its dot count and margins.
 */
package com.rensara.design.banner;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.design.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner pages through its items endlessly and its indicator follows the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnowballBannerTest {

    static class Holder extends BaseBannerAdapter.ViewHolder {
    }

    /**
     * Gives each page a fresh TextView and binds the banner string as its text.
     */
    static class TextAdapter extends BaseBannerAdapter<Holder, String> {
        @Override
        public Holder getViewHolder(ViewGroup container) {
            Holder holder = new Holder();
            holder.setView(new TextView(container.getContext()));
            return holder;
        }

        @Override
        public void onBindData(Holder holder, String data) {
            ((TextView) holder.getView()).setText(data);
        }
    }

    @Test
    public void pagesLoopAndTheIndicatorFollows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnowballBanner banner = new SnowballBanner(activity);
        activity.setContentView(banner);
        TextAdapter adapter = new TextAdapter();
        banner.setAdapter(adapter);
        adapter.setBanners(Arrays.asList("a", "b", "c"));
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects the indicator as the banner's second child, with one dot per banner.
        // The adapter meanwhile reports the INFINITY count, so paging never runs out.
        CircleIndicator indicator = (CircleIndicator) banner.getChildAt(1);
        assertEquals(3, indicator.getChildCount());
        assertEquals(BaseBannerAdapter.INFINITY, adapter.getCount());

        // With three banners, page 7 maps to 7 % 3 = 1, so the second dot is active and the page
        // binds the second string.
        banner.getViewPager().setCurrentItem(7, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, indicator.getCurrentPosition());
        TextView page = (TextView) adapter.instantiateItem(banner.getViewPager(), 7);
        assertEquals("b", page.getText().toString());

        // A fourth banner rebuilds the dots, starting again at the first.
        adapter.addBanner("d");
        assertEquals(4, indicator.getChildCount());
        assertEquals(0, indicator.getCurrentPosition());
        // Index 9 is past the four dots, and the test expects the active dot to stay at 0 rather
        // than move.
        indicator.setActivePosition(9);
        assertEquals(0, indicator.getCurrentPosition());
    }

    @Test
    public void indicatorSpacesTheDotsThatItsLayoutCounts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The number attribute gives three dots, and the 24px spacing becomes the left margin of
        // child 1, the second dot.
        CircleIndicator indicator = new CircleIndicator(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.number, "3").addAttribute(R.attr.spacing, "24px").build());
        assertEquals(3, indicator.getChildCount());
        assertEquals(24, ((LinearLayout.LayoutParams) indicator.getChildAt(1).getLayoutParams()).leftMargin);
    }
}
