/*
 * Checks the header sections that StatusDetailActivity fills from BackendStandIn data: author,
 * text, image grid, repost, stock and topic tags, and the reward row. It also checks the pages
 * those sections open, the comment tab's folding of the app bar, and the close on an unknown id.
 * Each test opens the activity by id with setup() and polls Wait.until on the view it reads next,
 * because loading is asynchronous. Status 5011 carries images, a repost and rewarders, while 5012
 * carries a topic and none of those. Intents started from the header are read from the shadow
 * activity and, where needed, built into the next activity.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.status.ui.PDHeaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status detail's sections (the PD views in its header) for the stand-in's statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailSectionsTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        // Only backToProduction is called here, because no test in this class signs in.
        AppStart.backToProduction();
    }

    private static StatusDetailActivity open(long statusId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", statusId);
        return Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads the text of a TextView under a parent; a missing id or a view that is not a TextView
     * fails the test with an exception.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeaderShowsTheStatussAuthorTextPicturesRepostStockTagAndRewarders() throws Exception {
        StatusDetailActivity detail = open(5011);
        View rewardView = detail.findViewById(R.id.post_reward_view);
        // Waits until the reward user label is non-empty, a sign the reward data has been bound;
        // the header asserts below also rely on the status having loaded by then.
        Wait.until(() -> text(rewardView, R.id.reward_user).length() > 0);
        PDHeaderView header = detail.findViewById(R.id.pd_header_view);

        assertEquals("bob", text(header.findViewById(R.id.post_user_info_view), R.id.screen_name));
        assertEquals("Two charts from the plant visit.", text(header, R.id.status_text_item));
        GridView images = header.findViewById(R.id.gv_images);
        // Two pictures give two grid cells and, as asserted next, two columns.
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(2, images.getNumColumns());
        View repost = header.findViewById(R.id.repost_view);
        assertEquals(View.VISIBLE, repost.getVisibility());
        assertEquals("alice", text(repost, R.id.screen_name));
        assertEquals("Gross margin held at 91% this quarter.", text(repost, R.id.repost_text));
        assertEquals(View.VISIBLE, header.findViewById(R.id.status_card_short_stock_tag).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.status_card_hash_tag).getVisibility());
        assertEquals(View.VISIBLE, rewardView.getVisibility());
        // The reward label carries the rewarder count 2, which matches the row count of the list
        // opened below.
        assertEquals("alice 等2人打赏", text(rewardView, R.id.reward_user));

        // The rewarders open their list.
        rewardView.findViewById(R.id.reward_list).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // SingleFragmentActivity hosts the rewarder list; building it from the captured intent
        // gives it the same arguments the detail passed.
        SingleFragmentActivity list = Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.reward_list_view);
        // The adapter can be set before its rows arrive, so the wait checks both that it exists
        // and that it holds two rows.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void aTopicStatusShowsItsTopicWhichOpensTheTopicAndNoRepostOrReward() throws Exception {
        StatusDetailActivity detail = open(5012);
        // Waiting on post_tag_view as well as the status keeps the asserts from reading the header
        // before the topic is bound.
        Wait.until(() -> detail.getStatus() != null && detail.findViewById(R.id.post_tag_view).getVisibility() == View.VISIBLE);
        View topic = detail.findViewById(R.id.status_card_hash_tag);

        assertEquals(View.VISIBLE, topic.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.repost_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.post_reward_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.multiple_image_view).getVisibility());
        topic.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TopicWordActivity.class.getName(), next.getComponent().getClassName());
        // The tapped topic's word reaches TopicWordActivity as the extra_tag string.
        assertEquals("年报季", next.getStringExtra("extra_tag"));
    }

    /**
     * Calls View's protected computeVerticalScrollRange by reflection to get the full scrollable
     * height of the view's content. Any reflection failure is rethrown as an AssertionError, so
     * the test fails instead of going on with a wrong value.
     */
    private static int scrollRange(View view) {
        try {
            java.lang.reflect.Method range = View.class.getDeclaredMethod("computeVerticalScrollRange");
            range.setAccessible(true);
            return (int) range.invoke(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theCommentTabFoldsTheStatusUnderTheActionBarAndBack() throws Exception {
        StatusDetailActivity detail = open(5011);
        // The scroll bar spans the status above the comment list.
        Wait.until(() -> detail.getStatus() != null && scrollRange(detail.mCoordinatorLayout) > detail.mCoordinatorLayout.getHeight());
        assertTrue(scrollRange(detail.mCoordinatorLayout) > detail.mCoordinatorLayout.getHeight());
        View line = detail.findViewById(R.id.action_bar_bottom_line);
        // While the status is unfolded, the line under the action bar stays invisible but keeps
        // its space.
        assertEquals(View.INVISIBLE, line.getVisibility());

        // One tap on the comment indicator folds the app bar, and a second tap unfolds it.
        detail.findViewById(R.id.indicator_comment_layout).performClick();
        Wait.until(() -> line.getVisibility() == View.VISIBLE);
        int folded = detail.findViewById(R.id.appbar).getTop();
        // Folded means the app bar has moved up by exactly the height of the scrollable layout;
        // for example, a 300 px appbar_scroll_layout leaves the app bar's top at -300.
        assertEquals(-detail.findViewById(R.id.appbar_scroll_layout).getHeight(), folded);

        detail.findViewById(R.id.indicator_comment_layout).performClick();
        Wait.until(() -> line.getVisibility() == View.INVISIBLE);
        // Once unfolded, the app bar's top is back at 0.
        assertEquals(0, detail.findViewById(R.id.appbar).getTop());
    }

    @Test
    public void anUnknownStatusSaysItIsGoneAndCloses() throws Exception {
        StatusDetailActivity detail = open(99999);
        // Waits until the activity starts finishing, which happens only after it has handled the
        // unknown id.
        Wait.until(detail::isFinishing);

        assertEquals(true, detail.isFinishing());
        // The toast is read after the finish, so the not-found message must have been shown before
        // or while the activity closed.
        assertEquals("该内容不存在或已被删除", ShadowToast.getTextOfLatestToast());
    }
}
