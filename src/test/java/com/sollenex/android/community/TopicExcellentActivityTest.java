/*
 * Opens TopicExcellentActivity for a tag passed in the "extra_tag" extra and reads its
 * pull-to-refresh list once the rows have loaded asynchronously. One test checks the order of the
 * rows, the label drawn in a row, and the Status and topic handed to the detail screen on a click.
 * The other checks that an unknown tag ends with the shared empty text in the footer and no data
 * rows.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;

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

/** A topic's selected statuses: the stand-in's rows under the tag, each labelled with the topic and the hot flag. */
@RunWith(RobolectricTestRunner.class)
public class TopicExcellentActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private static TopicExcellentActivity open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicExcellentActivity.class).putExtra("extra_tag", tag);
        return Robolectric.buildActivity(TopicExcellentActivity.class, intent).setup().get();
    }

    private static ListView list(TopicExcellentActivity screen) {
        return ((SNBPullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals text exactly and which
     * is itself VISIBLE. Only that TextView's own visibility is checked, not its parents'.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return true;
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

    @Test
    public void listsTheTopicsStatusesLabelledAndOpensOne() throws Exception {
        TopicExcellentActivity screen = open("dividends");
        final ListView list = list(screen);
        Wait.until(() -> rows(list) == 2);
        int first = list.getHeaderViewsCount();
        assertEquals(5203L, ((Status) list.getAdapter().getItem(first)).getStatusId());
        // Builds a row for the first data position with no convertView, so the adapter inflates it
        // freshly.
        View row = list.getAdapter().getView(first, null, list);
        // The row must show the tag wrapped in # signs followed by the hot label in one visible
        // TextView.
        assertTrue(shows(row, "#dividends# 热门"));
        // first + 1 is the second data row, so the click opens 5202 while the first row holds
        // 5203.
        list.performItemClick(null, first + 1, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(5202L, ((Status) detail.getParcelableExtra("status")).getStatusId());
        // The detail screen receives the bare tag as the topic it came from.
        assertEquals("dividends", detail.getStringExtra("extra_be_from_topic"));
    }

    @Test
    public void anUnknownTopicListsNothing() throws Exception {
        TopicExcellentActivity screen = open("nothing-here");
        final ListView list = list(screen);
        final SNBPullToRefreshListView view = screen.findViewById(R.id.list_view);
        final String empty = screen.getString(R.string.shared_empty);
        // getFooterText yields a CharSequence, so contentEquals compares the text without needing
        // a String.
        Wait.until(() -> empty.contentEquals(view.getFooterText()));
        assertEquals(empty, String.valueOf(view.getFooterText()));
        // The empty text appears in the footer while the list itself holds no data rows.
        assertEquals(0, rows(list));
    }
}
