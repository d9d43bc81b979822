/*
 * Exercises the tabs in StatusDetailActivity's ViewPager (comments, reposts and likes) against
 * BackendStandIn data. Indicator clicks select pages 1 and 2. RelayFragment and LikedFragment rows
 * are read by binding fresh view holders through their adapters rather than from laid-out rows.
 * The like test signs in and reopens the status to check that the like and its count are kept
 * between opens and removed by the unlike. The comment sort label is driven through its
 * MaterialDialog, and the chosen order is saved in SnowballPreferences, which setUp resets.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.community.status.liked.LikedFragment;
import com.sollenex.android.community.status.report.RelayFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status detail's tabs: comments, reposts and likes of the stand-in's status, and the
 * comments' sort label.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailTabsTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        // Resetting the saved comment sort to 0 keeps the sort 1 saved by the last test from
        // carrying into the others, which expect the sort-0 label and order.
        SnowballPreferences.setCommentSort(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    private static StatusDetailActivity open(long statusId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", statusId);
        return Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
    }

    /**
     * Returns the first fragment of the given type in the activity's support fragment manager, or
     * null when none of that type is there.
     */
    private static <T extends Fragment> T fragment(StatusDetailActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The text of a view in the list's row at the position, bound as the list binds it. */
    private static String rowText(Fragment fragment, int position, int viewId) {
        RecyclerView list = fragment.getView().findViewById(R.id.status_detail_rv);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a new holder under a throwaway FrameLayout parent and binds it, so the text
        // comes from the adapter's binding even if the RecyclerView never laid out that row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()),
                adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    private static int rows(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.status_detail_rv);
        // Counts adapter items, which can include a non-data row such as the empty row.
        return list.getAdapter().getItemCount();
    }

    @Test
    public void theRepostAndLikeTabsListTheStatussRepostsAndLikers() throws Exception {
        StatusDetailActivity activity = open(5002);
        activity.findViewById(R.id.indicator_transpond_layout).performClick();
        // Idling the main looper runs the pending page change before the current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        RelayFragment relays = fragment(activity, RelayFragment.class);
        // Checking the second row's text as well as the count waits for the reposts to be bound,
        // not just counted.
        Wait.until(() -> relays.getView() != null && rows(relays) == 2
                && "Agreed.".equals(rowText(relays, 1, R.id.description_text)));
        assertEquals("Worth reading.", rowText(relays, 0, R.id.description_text));
        // The sort label belongs to the comments, so it is hidden on the repost tab.
        assertEquals(View.GONE, activity.mSortComment.getVisibility());

        activity.findViewById(R.id.indicator_liked_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        // Likers are read from a new detail for 5001, whose LikedFragment lists bob and then
        // carol.
        StatusDetailActivity liked = open(5001);
        LikedFragment likers = fragment(liked, LikedFragment.class);
        Wait.until(() -> likers.getView() != null && rows(likers) == 2);
        assertEquals("bob", rowText(likers, 0, R.id.screen_name));
        assertEquals("carol", rowText(likers, 1, R.id.screen_name));
    }

    @Test
    public void aLikeIsTheViewersKeptAndListedUntilTheUnlike() throws Exception {
        // Liking needs a signed-in viewer, because the state setUp leaves is signed out.
        AppStart.startSignedIn();
        StatusDetailActivity detail = open(5001);
        Wait.until(() -> detail.getStatus() != null);
        assertFalse(detail.getStatus().isLiked());
        detail.findViewById(R.id.bottom_menu_like_status).performClick();
        assertTrue(Wait.until(() -> detail.getStatus().isLiked()));

        // A new activity for the same status shows that the backend kept the like, not just the
        // first activity's object.
        StatusDetailActivity again = open(5001);
        LikedFragment likers = fragment(again, LikedFragment.class);
        // Three likers: the two seeded ones plus the viewer, appended last as row 2.
        assertTrue(Wait.until(() -> again.getStatus() != null && likers.getView() != null && rows(likers) == 3));
        assertTrue(again.getStatus().isLiked());
        // The count goes from 5 to 6 with the like and back to 5 after the unlike, as the reopened
        // detail below shows.
        assertEquals("赞 6", again.mLikedCountTv.getText().toString());
        assertEquals("alice", rowText(likers, 2, R.id.screen_name));

        again.findViewById(R.id.bottom_menu_like_status).performClick();
        assertTrue(Wait.until(() -> !again.getStatus().isLiked()));
        StatusDetailActivity after = open(5001);
        assertTrue(Wait.until(() -> after.getStatus() != null));
        assertFalse(after.getStatus().isLiked());
        assertEquals("赞 5", after.mLikedCountTv.getText().toString());
    }

    @Test
    public void aStatusWithoutRepostsShowsTheEmptyRow() throws Exception {
        StatusDetailActivity activity = open(5004);
        // The repost fragment is already added without selecting its tab, so its rows can be read
        // with no indicator click.
        RelayFragment relays = fragment(activity, RelayFragment.class);
        Wait.until(() -> relays.getView() != null && activity.getStatus() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(relays));
        RecyclerView list = relays.getView().findViewById(R.id.status_detail_rv);
        // The single row has view type 0, the empty row shown for a status with no reposts.
        assertEquals(0, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void theCommentTabListsTheCommentsAndTheSortLabelSwitchesToTheAppreciatedOnes() throws Exception {
        StatusDetailActivity activity = open(5001);
        Wait.until(() -> activity.getComments().size() == 2);
        // With sort 0 from setUp, the label shows the sort-0 text and both comments are listed,
        // oldest reply first as seeded.
        assertEquals("最新", activity.mSortComment.getText().toString());
        assertEquals("Input costs are up though.", activity.getComments().get(0).getText());

        activity.mSortComment.performClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the sort menu lists only the appreciated comments, of which 5001 has one.
        menu.onItemSelected(menu, new View(activity), 2, menu.getItems().get(2), false);
        Wait.until(() -> activity.getComments().size() == 1);
        assertEquals("精彩", activity.mSortComment.getText().toString());
        assertEquals("Channel inventory looks fine.", activity.getComments().get(0).getText());

        // The oldest first order is kept for the next status.
        activity.mSortComment.performClick();
        menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picking item 1 saves sort 1 in SnowballPreferences, the order a later status opens with.
        menu.onItemSelected(menu, new View(activity), 1, menu.getItems().get(1), false);
        Wait.until(() -> activity.getComments().size() == 2);
        assertEquals("最早", activity.mSortComment.getText().toString());
        // The default 0 passed here is also what an unsaved preference would return, so reading 1
        // proves the pick was saved.
        assertEquals(1, SnowballPreferences.getCommentSort(activity, 0));
    }
}
