/*
 * Tests what a comment row on a status detail does, against the backend from
 * AppStart.startWithStandIn: likes and their counts, the more-replies link, a reply's talk and a
 * comment's rewarders. open loads status 5001 until its two comments arrive, firstCommentRow binds
 * the newest comment's row straight from the adapter, and reopen opens the detail a second time
 * when the first opening shows a like state other than the one expected. The backend keeps like
 * state between openings, so the like test signs in first and then reads the state back by
 * reopening.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.commentaction.CommentActions;
import com.sollenex.android.community.fragment.RewardListFragment;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.status.comment.StatusCommentFragment;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a comment row of the status detail does: its like, its talk and its rewarders.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActionsTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        // A fixed sort, so the row layout that firstCommentRow expects does not depend on a sort
        // saved by an earlier test.
        SnowballPreferences.setCommentSort(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() {
        // Also signs out, because two of the tests sign in.
        AppStart.signOutAndBackToProduction();
    }

    /** Status 5001's detail as the app opens it, once it lists its two comments. */
    private static StatusDetailActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L);
        StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        // assertTrue makes a load that never delivers both comments fail here rather than later.
        assertTrue(Wait.until(() -> activity.getComments().size() == 2));
        return activity;
    }

    /**
     * The comment tab's row of the newest comment, bound as the list binds it. Rows: the
     * appreciated comments' header and comment, then the "all comments" header with the sort label
     * (row 2) and the newest comment (row 3).
     */
    private static RecyclerView.ViewHolder firstCommentRow(StatusDetailActivity activity) {
        StatusCommentFragment comments = null;
        // Picks the StatusCommentFragment from the activity's fragments; if there were several,
        // the last one would win.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatusCommentFragment) {
                comments = (StatusCommentFragment) fragment;
            }
        }
        RecyclerView list = comments.getView().findViewById(R.id.status_detail_rv);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds the holder directly with a throwaway parent, so the test gets the
        // row's views without the list laying them out; each call makes a new holder bound to the
        // current data.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(3));
        adapter.bindViewHolder(row, 3);
        return row;
    }

    /**
     * The detail opened anew, its first comment's like as given: the tap's request may reach the
     * stand-in after one opening's load, so the next opening shows it.
     */
    private static StatusDetailActivity reopen(boolean liked) throws InterruptedException {
        StatusDetailActivity activity = open();
        // Opens the detail once more at most; if the like state still differs after that, the
        // caller's assertions fail.
        return activity.getComments().get(0).isLiked() == liked ? activity : open();
    }

    @Test
    public void aCommentsLikeCountsAndItsMoreRepliesOpenTheCommentDetail() throws Exception {
        StatusDetailActivity activity = open();
        RecyclerView.ViewHolder row = firstCommentRow(activity);
        Comment first = activity.getComments().get(0);
        // The seeded first comment has one like.
        assertEquals(1, first.getLikeCount());

        // The like updates both the model and the bound row at once, without waiting for the
        // backend.
        row.itemView.findViewById(R.id.like_view).performClick();
        assertTrue(first.isLiked());
        assertEquals(2, first.getLikeCount());
        assertEquals("2", ((TextView) row.itemView.findViewById(R.id.like_count)).getText().toString());

        // Changes the model by hand, then binds a new row so that the link shows the new count.
        first.setReplyCount(3);
        row = firstCommentRow(activity);
        assertEquals("共3条回复", ((TextView) row.itemView.findViewById(R.id.more_reply)).getText().toString());
        row.itemView.findViewById(R.id.more_reply).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Compared by the class name string.
        assertEquals("com.sollenex.android.community.CommentDetailActivity", next.getComponent().getClassName());
        // The comment travels as a parcelable extra, so ids are compared, because the parcel
        // yields a different object.
        assertEquals(first.getId(), ((Comment) next.getParcelableExtra("extra_comment")).getId());
    }

    @Test
    public void aCommentsLikeIsTheViewersAndKeptOnReopenUntilTheUnlike() throws Exception {
        // Signed in, so the like belongs to this viewer and the backend keeps it for the next
        // opening.
        AppStart.startSignedIn();
        StatusDetailActivity activity = open();
        assertFalse(activity.getComments().get(0).isLiked());
        firstCommentRow(activity).itemView.findViewById(R.id.like_view).performClick();

        // The like request may land after this opening's load, hence reopen.
        StatusDetailActivity again = reopen(true);
        assertTrue(again.getComments().get(0).isLiked());
        assertEquals(2, again.getComments().get(0).getLikeCount());
        RecyclerView.ViewHolder row = firstCommentRow(again);
        assertEquals("2", ((TextView) row.itemView.findViewById(R.id.like_count)).getText().toString());

        // Tapping again removes the like, and the count is back to 1 on the next opening.
        row.itemView.findViewById(R.id.like_view).performClick();
        Comment after = reopen(false).getComments().get(0);
        assertFalse(after.isLiked());
        assertEquals(1, after.getLikeCount());
    }

    @Test
    public void aReplysTalkListsTheCommentsItAnswersThenTheReply() throws Exception {
        AppStart.startSignedIn();
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), StatusDetailActivity.class).putExtra("status_id", 5001L)).setup().get();
        // Waits for the status itself, which CommentActions needs below.
        assertTrue(Wait.until(() -> detail.getStatus() != null));
        Comment[] reply = new Comment[1];
        // alice answers carol's reply to bob's comment, as the comment detail's reply does.
        ApiManager.getHttpClient().postComment(5001, 7101, "Pricing held too.", false, null, new ClientCallback<Comment>(null) {
            @Override
            public void onResponse(Comment posted) {
                reply[0] = posted;
            }
        });
        // The callback runs asynchronously, so the test waits for the posted comment.
        assertTrue(Wait.until(() -> reply[0] != null));
        // The reply names the comment it answers, so its menu offers the talk.
        assertEquals(7101, reply[0].getReplyComment().getId());

        new CommentActions(detail, detail.getStatus()).openCommentTalks(reply[0]);
        Intent talk = shadowOf(detail).getNextStartedActivity();
        CommentTalksActivity talks = Robolectric.buildActivity(CommentTalksActivity.class, talk).setup().get();
        // The talk runs from the first comment down to the new reply, oldest first: three
        // comments.
        assertTrue(Wait.until(() -> talks.getComments().size() == 3));
        assertEquals("Input costs are up though.", talks.getComments().get(0).getText());
        assertEquals("Margins still held last quarter.", talks.getComments().get(1).getText());
        assertEquals("Pricing held too.", talks.getComments().get(2).getText());
        // The next test's stand-in starts from the seed's comments again.
        BackendStandIn.start().stop();
    }

    @Test
    public void aCommentsTalkListsItAndItsRewardersShowWithTheirAmount() throws Exception {
        Intent talk = new Intent(RuntimeEnvironment.getApplication(), CommentTalksActivity.class)
                .putExtra("extra_comment_id", 7001L);
        CommentTalksActivity talks = Robolectric.buildActivity(CommentTalksActivity.class, talk).setup().get();
        // Waits until the talk for comment 7001 lists its two comments; unlike open, the result of
        // the wait is not asserted.
        Wait.until(() -> talks.getComments().size() == 2);
        assertEquals("Margins still held last quarter.", talks.getComments().get(0).getText());

        Bundle args = new Bundle();
        args.putLong("extra_status_id", 7002L);
        args.putBoolean("extra_is_status_reward", false);
        // SingleFragmentActivity hosts RewardListFragment and passes it these arguments.
        Intent rewards = SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), RewardListFragment.class, args);
        SingleFragmentActivity screen = Robolectric.buildActivity(SingleFragmentActivity.class, rewards).setup().get();
        ListView rows = screen.findViewById(R.id.reward_list_view);
        // The adapter may be set only when the load returns, so the wait checks both that it
        // exists and its count.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // getView builds the row straight from the adapter, with no layout pass.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("alice", ((TextView) row.findViewById(R.id.reward_user_name)).getText().toString());
        // The amount is shown with the currency sign and two decimals.
        assertEquals("￥5.00", ((TextView) row.findViewById(R.id.reward_user_cash)).getText().toString());
    }
}
