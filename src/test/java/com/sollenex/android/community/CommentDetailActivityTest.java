/*
 * Drives CommentDetailActivity under Robolectric against a signed-in session and checks what it
 * shows for a known comment, an unknown comment id and an intent with no comment id. Each test
 * builds the activity from an intent carrying the id, then polls with Wait.until for the
 * server-loaded rows or toast. setUp and tearDown pair AppStart.startSignedIn with
 * AppStart.signOutAndBackToProduction, so each test starts signed in and ends signed out.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A comment's detail: the comment, its replies from the server, its like, and a reply's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    /**
     * Puts the id under the extra key the activity reads, then runs the activity through create,
     * start and resume with setup() before returning it.
     */
    private static CommentDetailActivity open(long commentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("extra_comment_id", commentId);
        return Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theCommentShowsItsRepliesItsLikeAndARowOpensTheReplyEditor() throws Exception {
        CommentDetailActivity activity = open(7001L);
        ListView list = ((com.sollenex.android.common.widget.SNBPullToRefreshListView)
                activity.findViewById(R.id.comment_list)).getRefreshableView();
        // The adapter count includes header and footer views, so this holds only when exactly two
        // reply rows have loaded; the result of Wait.until is not asserted, so the assertions
        // below are what fail if the replies never arrive.
        Wait.until(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
        assertEquals("Input costs are up though.", ((TextView) activity.findViewById(R.id.comment_text)).getText().toString());
        TextView likes = activity.findViewById(R.id.bottom_menu_like_count);
        assertEquals("1", likes.getText().toString());

        // The count is read right after the click without waiting, so the like is expected to
        // update the label synchronously, from "1" to "2".
        activity.findViewById(R.id.bottom_menu_like_status).performClick();
        assertEquals("2", likes.getText().toString());

        // Adapter positions start with the header views, so the header count is the position of
        // the first reply row.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sollenex.android.community.PostCommentActivity", next.getComponent().getClassName());
    }

    @Test
    public void anUnknownCommentSaysItDoesNotExist() throws Exception {
        open(99999L);
        Wait.until(() -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("评论不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutACommentTheDetailSaysSoAndCloses() throws Exception {
        // The intent has no comment id at all. The toast and isFinishing are checked right after
        // setup() with no wait, so the activity must show the message and finish while it is being
        // created.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class);
        CommentDetailActivity activity = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        assertEquals("评论不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
