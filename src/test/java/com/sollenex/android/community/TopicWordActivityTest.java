/*
 * Opens TopicWordActivity for a tag given in the "extra_tag" extra and waits for its list to load
 * asynchronously. One test checks the first row's id and what a click hands to the detail screen.
 * The other checks the footer text for a tag with no statuses. The tag is passed as "#dividends#",
 * but the detail extra expected is "dividends", so the # signs must be dropped before the detail
 * screen starts.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.widget.ListView;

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
import static org.robolectric.Shadows.shadowOf;

/** A topic's page lists the stand-in's statuses under that tag; a tag without any says so. */
@RunWith(RobolectricTestRunner.class)
public class TopicWordActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private static TopicWordActivity open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicWordActivity.class).putExtra("extra_tag", tag);
        return Robolectric.buildActivity(TopicWordActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheTopicsStatusesAndOpensOne() throws Exception {
        TopicWordActivity screen = open("#dividends#");
        final ListView list = ((SNBPullToRefreshListView) screen.findViewById(R.id.topic_status_list)).getRefreshableView();
        // Subtracting headers and footers leaves only the data rows, so this waits for exactly two
        // statuses.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        int first = list.getHeaderViewsCount();
        assertEquals(5203L, ((Status) list.getAdapter().getItem(first)).getStatusId());
        list.performItemClick(null, first + 1, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // Unlike the selected-statuses screen, this one passes only the status id as a long. The 0
        // default would make the assertion fail if the extra were missing.
        assertEquals(5202L, detail.getLongExtra("status_id", 0));
        assertEquals("dividends", detail.getStringExtra("extra_be_from_topic"));
    }

    @Test
    public void anUnknownTopicShowsItsEmptyText() throws Exception {
        TopicWordActivity screen = open("#nothing-here#");
        final SNBPullToRefreshListView view = screen.findViewById(R.id.topic_status_list);
        // String.valueOf turns a null footer text into "null", so the poll keeps waiting instead
        // of throwing while nothing is set.
        Wait.until(() -> "这个话题还没有帖子".contentEquals(String.valueOf(view.getFooterText())));
        assertEquals("这个话题还没有帖子", String.valueOf(view.getFooterText()));
    }
}
