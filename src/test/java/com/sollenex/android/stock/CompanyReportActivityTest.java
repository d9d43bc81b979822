package com.sollenex.android.stock;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company results: each tab lists the stand-in's reports of the period that its date menu picks. */
@RunWith(RobolectricTestRunner.class)
public class CompanyReportActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Views are not laid out on their own here, so each search first measures and lays out the
     * tree; returning the view lets the call sit inside find.
     */
    private static View layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * none matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View page(CompanyReportActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Takes the fragment at that position from the pager's adapter and returns its root view,
        // which may be null before the fragment has made its view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void listsTheReportsOfThePickedPeriod() throws Exception {
        CompanyReportActivity activity = Robolectric.buildActivity(CompanyReportActivity.class).setup().get();
        View express = page(activity, 1);
        // The first answer's latest period is picked at once.
        assertTrue(Wait.until(() -> find(layout(express), "China Merchants Bank\nSH600036") != null));
        TextView date = (TextView) express.findViewById(R.id.filter_date_text);
        assertEquals("2025三季报", date.getText().toString());

        date.performClick();
        // The date menu opens as a PopupWindow, found through the shadow of the application as the
        // latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is laid out again on each check until the earlier period's option is
        // found.
        assertTrue(Wait.until(() -> find(layout(popup.getContentView()), "2025中报") != null));
        find(popup.getContentView(), "2025中报").performClick();
        assertTrue(Wait.until(() -> find(layout(express), "Ping An Bank\nSZ000001") != null));
        // After the change the previous period's row is gone, not only joined by new ones.
        assertNull(find(express, "China Merchants Bank\nSH600036"));

        // The announced results list their own reports.
        assertTrue(Wait.until(() -> find(layout(page(activity, 2)), "China Vanke\nSZ000002") != null));
    }

    @Test
    public void theForecastsCountTheirKinds() throws Exception {
        CompanyReportActivity activity = Robolectric.buildActivity(CompanyReportActivity.class).setup().get();
        View forecast = page(activity, 0);
        assertTrue(Wait.until(() -> find(layout(forecast), "Ping An\nSH601318") != null));
        assertTrue(Wait.until(() -> find(layout(forecast), "业绩上升") != null));
        TextView rise = find(forecast, "业绩上升");
        // The count sits next to the kind's label, in a sibling with id count_item_num inside the
        // same parent.
        assertEquals("2", ((TextView) ((ViewGroup) rise.getParent()).findViewById(R.id.count_item_num)).getText().toString());
    }
}
