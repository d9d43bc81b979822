/*
 * Opens the screens that list what the signed-in user received, loads their lists from the
 * BackendStandIn server, and checks the rows and where a click leads. Most lists sit inside an
 * SNBPullToRefreshListView, so list unwraps the inner ListView, and rows counts data rows without
 * header and footer views. Because every adapter position of a data row is offset by
 * getHeaderViewsCount, the tests add that offset when reading or clicking a row. Two screens are
 * reached by tapping a titled cell in MyProfileActivity's menu, found by openFromProfileMenu.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.MyProfileActivity;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages the signed-in user received, from the stand-in: likes, comments and mentions,
 * opened from the profile's menu, and the users they follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMessagesTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    private static ListView list(View screen, int id) {
        // The pull-to-refresh widget wraps a ListView; getRefreshableView returns that inner list,
        // which holds the adapter and header views.
        return (ListView) ((SNBPullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // The adapter's count here includes headers and footers; for example 5 entries with 1
        // header and 1 footer leave 3 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the profile menu's entry of that title; the screen that it starts. */
    private static Intent openFromProfileMenu(String entry) throws Exception {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        final ListView menu = profile.findViewById(R.id.list_view);
        // More than one row means the menu has finished filling; clicking before then would find
        // nothing.
        Wait.until(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 1);
        View found = null;
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount() && found == null; i++) {
            // A null convertView makes the adapter inflate a new row, so the cell clicked is a
            // fresh view rather than one on screen.
            View row = adapter.getView(i, null, menu);
            if (!(row instanceof ViewGroup)) {
                continue;
            }
            for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                View cell = ((ViewGroup) row).getChildAt(c);
                TextView title = cell.findViewById(R.id.grid_item_title);
                if (title != null && entry.contentEquals(title.getText())) {
                    found = cell;
                }
            }
        }
        // The entry title doubles as the failure message when no cell matches.
        assertNotNull(entry, found);
        found.performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void theProfileMenuOpensTheLikesReceived() throws Exception {
        Intent opened = openFromProfileMenu("赞过我的");
        assertEquals(LikeActivity.class.getName(), opened.getComponent().getClassName());

        LikeActivity screen = Robolectric.buildActivity(LikeActivity.class, opened).setup().get();
        final ListView likeList = list(screen.getWindow().getDecorView(), R.id.list_view);
        // Waits for all three seeded likes to load before any row is read.
        Wait.until(() -> rows(likeList) == 3);
        // The first data row sits just after the header views.
        View first = likeList.getAdapter().getView(likeList.getHeaderViewsCount(), null, likeList);
        assertEquals("bob", text(first, R.id.like_user_name));
        assertEquals("赞了你的帖子", text(first, R.id.like_action));
        View second = likeList.getAdapter().getView(likeList.getHeaderViewsCount() + 1, null, likeList);
        assertEquals("赞了你的评论", text(second, R.id.like_action));
        assertEquals("Margins are the story here.", text(second, R.id.like_target));

        // The click position includes the header offset, as the list's own click handling expects.
        likeList.performItemClick(second, likeList.getHeaderViewsCount() + 1, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(StatusDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5001L, detail.getLongExtra("status_id", 0));
        // A like on a comment opens the status detail with both the status id and the liked
        // comment's id.
        assertEquals(7001L, detail.getLongExtra("extra_comment_id", 0));
    }

    @Test
    public void receivedCommentsListAndALikeCounts() throws Exception {
        CommentReceiveActivity screen = Robolectric.buildActivity(CommentReceiveActivity.class).setup().get();
        final ListView comments = list(screen.getWindow().getDecorView(), R.id.comment_receive_list);
        // Waits for the three seeded comments to load before any row is read.
        Wait.until(() -> rows(comments) == 3);
        int firstRow = comments.getHeaderViewsCount();
        View row = comments.getAdapter().getView(firstRow, null, comments);
        assertEquals("Will the margin hold next year?", text(row, R.id.comment_text));
        assertEquals("2", text(row, R.id.like_count));

        // Liking raises the first comment's count from 2 to 3 and marks it liked, both in the
        // adapter's Comment and in the row view the test holds.
        row.findViewById(R.id.like_view).performClick();
        Comment liked = (Comment) comments.getAdapter().getItem(firstRow);
        assertTrue(liked.isLiked());
        assertEquals(3, liked.getLikeCount());
        assertEquals("3", text(row, R.id.like_count));

        // Clicking the comment opens its status with the comment id, 5001 and 7101.
        comments.performItemClick(row, firstRow, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(5001L, detail.getLongExtra("status_id", 0));
        assertEquals(7101L, detail.getLongExtra("extra_comment_id", 0));
    }

    @Test
    public void mentionsListTheStatusesNamingTheUser() throws Exception {
        MentionMeStatusActivity screen = Robolectric.buildActivity(MentionMeStatusActivity.class).setup().get();
        final ListView mentions = list(screen.getWindow().getDecorView(), R.id.mention_list);
        // Waits for the two seeded mentions to load before any row is read.
        Wait.until(() -> rows(mentions) == 2);
        View row = mentions.getAdapter().getView(mentions.getHeaderViewsCount(), null, mentions);
        assertEquals("bob", text(row, R.id.like_user_name));
        assertEquals("@alice what do you make of the new quarter?", text(row, R.id.like_target));
        mentions.performItemClick(row, mentions.getHeaderViewsCount(), 0);
        // The mention row opens status 5101.
        assertEquals(5101L, shadowOf(screen).getNextStartedActivity().getLongExtra("status_id", 0));
    }

    @Test
    public void theProfileMenuOpensTheFavourites() throws Exception {
        Intent opened = openFromProfileMenu("我的收藏");
        assertEquals(MyFavoriteActivity.class.getName(), opened.getComponent().getClassName());
        MyFavoriteActivity screen = Robolectric.buildActivity(MyFavoriteActivity.class, opened).setup().get();
        // The menu entry's intent carries extra_status_source 1.
        assertEquals(1, opened.getIntExtra("extra_status_source", 0));
        final ListView statuses = list(screen.getWindow().getDecorView(), R.id.sw_list);
        // Any loaded status will do; only the first row's author id is checked.
        Wait.until(() -> rows(statuses) > 0);
        Status first = (Status) statuses.getAdapter().getItem(statuses.getHeaderViewsCount());
        assertEquals(1001L, first.getUser().getUserId());
    }

    @Test
    public void featuredTopicsShowTheTagsAndArticles() throws Exception {
        TopicFeaturedListActivity screen = Robolectric.buildActivity(TopicFeaturedListActivity.class).setup().get();
        // Unlike the other screens, this list is a plain ListView without header views, so
        // position 0 is the first article.
        final ListView articles = screen.findViewById(R.id.topic_info_list);
        Wait.until(() -> articles.getAdapter().getCount() == 2);
        // Each article item is one string: title, a newline, then the summary.
        assertEquals("Dividend season\nWho pays and how much this year", articles.getAdapter().getItem(0));
        ViewGroup tags = screen.findViewById(R.id.topic_featured);
        assertEquals("#dividends#", ((TextView) tags.getChildAt(0)).getText().toString());
        // The loading indicator is hidden once the articles and tags have arrived.
        assertEquals(View.GONE, screen.findViewById(R.id.topic_loading).getVisibility());
    }

    @Test
    public void theFollowsListShowsTheFollowedUsers() throws Exception {
        // The user whose follows are listed is built with Gson from a JSON literal, carrying only
        // the id and screenName fields.
        User alice = new Gson().fromJson("{\"id\":1001,\"screenName\":\"alice\"}", User.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserFollowingActivity.class).putExtra("extra_user", alice);
        UserFollowingActivity screen = Robolectric.buildActivity(UserFollowingActivity.class, intent).setup().get();
        final ListView users = list(screen.getWindow().getDecorView(), R.id.list);
        // Waits for the one followed user to load before any row is read.
        Wait.until(() -> rows(users) == 1);
        assertEquals("bob", ((User) users.getAdapter().getItem(users.getHeaderViewsCount())).getScreenName());
        // The click passes a null view, so this only works while the click handler uses the
        // position rather than the view.
        users.performItemClick(null, users.getHeaderViewsCount(), 0);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opened is that of the followed user, id 1002.
        assertEquals(1002L, ((User) profile.getParcelableExtra("extra_user")).getUserId());
    }
}
