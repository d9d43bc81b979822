/*
 * Drives TodayTopicActivity under Robolectric against the backend that AppStart.startWithStandIn
 * selects. It reads the list of whichever pager tab is current by going from the HotTopicFragment
 * tagged "fragment_tag" to its child fragment at the pager's index. Rows arrive asynchronously
 * after setup returns, so each check first waits with Wait.until. Two tests cover list contents,
 * headers and the detail intent. The third checks what MessageHelper.check publishes to the
 * RxEventBus subjects, first signed out and then after AppStart.startSignedIn.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.TodayTopicListAdapter;
import com.sollenex.android.community.fragment.HotTopicFragment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.message.MessageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Today's topics: each tab lists the stand-in's topics of its category, the first one as the header. */
@RunWith(RobolectricTestRunner.class)
public class TodayTopicActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        // Signing out as well as switching back matters here, because the unread-count test signs
        // in partway through.
        AppStart.signOutAndBackToProduction();
    }

    private static int rows(ListView list) {
        // Counts only data rows, because the adapter's count includes header and footer views.
        // With one header, one footer and two topics, getCount is 4 and this returns 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list of the tab on screen. */
    private static ListView list(TodayTopicActivity screen) {
        HotTopicFragment host = (HotTopicFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_tag");
        int tab = host.getPager().getCurrentItem();
        // Takes the child fragment at the current pager index, so it relies on the child fragments
        // being listed in tab order. After a tab switch it can return a different ListView from an
        // earlier call.
        HotTopicFragment.TodayTopicFragment page = (HotTopicFragment.TodayTopicFragment) host.getChildFragmentManager().getFragments().get(tab);
        return ((SNBPullToRefreshListView) page.getView().findViewById(R.id.sw_list)).getRefreshableView();
    }

    @Test
    public void theFirstTopicHeadsTheListAndATabLoadsItsCategory() throws Exception {
        TodayTopicActivity screen = Robolectric.buildActivity(TodayTopicActivity.class).setup().get();
        final ListView all = list(screen);
        // The topics load asynchronously, so asserting before two rows are present would read an
        // empty list.
        Wait.until(() -> rows(all) == 2);
        assertEquals("Which banks raise dividends this year", ((TextView) all.findViewById(R.id.header_status_title)).getText().toString());
        // performItemClick takes an adapter position that counts header views, so the first data
        // row sits at getHeaderViewsCount().
        int first = all.getHeaderViewsCount();
        all.performItemClick(null, first, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // The click starts the detail screen with the clicked topic as the Parcelable "status"
        // extra.
        assertEquals(7102L, ((Status) detail.getParcelableExtra("status")).getStatusId());

        // The second tab (沪深) asks for category "5".
        HotTopicFragment host = (HotTopicFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_tag");
        host.getPager().setCurrentItem(1);
        // Both conditions are needed: the page must differ from the first tab's list, and its
        // single row must have loaded before it is read.
        Wait.until(() -> list(screen) != all && rows(list(screen)) == 1);
        ListView cn = list(screen);
        assertEquals("Liquor stocks before the holiday", ((TextView) cn.findViewById(R.id.header_status_title)).getText().toString());
        // The first data row of this tab is read through the wrapping adapter, which still counts
        // the headers.
        assertEquals(7201L, ((Status) cn.getAdapter().getItem(cn.getHeaderViewsCount())).getStatusId());
    }

    @Test
    public void aRecycledRowOfATopicWithoutAPictureShowsNone() throws Exception {
        TodayTopicActivity screen = Robolectric.buildActivity(TodayTopicActivity.class).setup().get();
        final ListView all = list(screen);
        Wait.until(() -> rows(all) == 2);
        // Unwrapping the HeaderViewListAdapter gives positions that start at 0 with no headers, so
        // getItem(0) is the first topic itself.
        TodayTopicListAdapter topics = (TodayTopicListAdapter) ((HeaderViewListAdapter) all.getAdapter()).getWrappedAdapter();
        topics.getItem(0).setTopicPicThumbnail("/topics/cover.png");
        topics.getItem(1).setTopicPicThumbnail("");
        // A null convertView makes the adapter inflate a fresh row, and the first topic's
        // thumbnail gives its image a drawable.
        View row = topics.getView(0, null, all);
        NetImageView image = row.findViewById(R.id.status_image);
        assertNotNull(image.getDrawable());
        // Passing row back as convertView makes the adapter rebind the same views. image is
        // therefore the same NetImageView, and the empty thumbnail must leave it with no drawable.
        topics.getView(1, row, all);
        assertNull(image.getDrawable());
    }

    @Test
    public void unreadCountsReachTheirSubjectsAndASignedOutUserHasNone() throws Exception {
        final List<Integer> likes = new ArrayList<>();
        // Every value the like-count subject emits from here on is appended to likes.
        RxEventBus.unreadLikeCountSubject.subscribe(likes::add);
        // Signed out, the check publishes no unread messages.
        MessageHelper.check();
        // This is read straight after check returns, with no wait, so the signed-out value must
        // already have been emitted.
        assertEquals(Integer.valueOf(0), likes.get(0));
        assertEquals(Integer.valueOf(0), RxEventBus.unreadCountSubject.getValue());

        AppStart.startSignedIn();
        MessageHelper.check();
        // The signed-in check answers asynchronously, so the test waits for the second emission
        // before reading index 1.
        Wait.until(() -> likes.size() == 2);
        assertEquals(Integer.valueOf(3), likes.get(1));
        assertEquals(Integer.valueOf(7), RxEventBus.unreadCountSubject.getValue());
    }
}
