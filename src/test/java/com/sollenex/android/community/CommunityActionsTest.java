/*
 * Exercises the signed-in user's actions in three screens: the comment list of
 * StatusDetailActivity, the status rows of SpecialDetailActivity and AccountBindingActivity. The
 * helpers open a screen and wait until its data has loaded, then find row views by walking the
 * view tree for a card class, or find list positions by status id. Tests that change server state
 * undo it: the comment test posts to the /delete_comment endpoint, and the follow and unbinding
 * tests stop BackendStandIn so the next test starts from its seed data.
 */
package com.sollenex.android.community;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.status.comment.StatusCommentFragment;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.status.ui.view.StatusCardFoot;
import com.sollenex.android.status.ui.view.StatusCardGroupLayout;
import com.sollenex.android.status.ui.view.StatusCardHeader;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in user's actions on comments and status rows: the comment menu, a sent comment, a
 * row's repost and more actions, and an account's unbinding.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActionsTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
        // The comment sort preference is set to 0 before every test, so no sort setting stored by
        // an earlier test carries over into the comment order that the tests index into.
        SnowballPreferences.setCommentSort(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    /**
     * Waits until the detail has both its status and a non-empty comment list; assertTrue fails
     * the test if Wait.until gives up first.
     */
    private static StatusDetailActivity openDetail(long statusId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", statusId);
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> detail.getStatus() != null && !detail.getComments().isEmpty()));
        return detail;
    }

    /** The first view of the type in the tree. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, pre-order search in which the root itself counts, so nested matches are
        // found in child order; null if no view in the tree is of the type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A special's status rows, the first of them bound to a row view. */
    private static SpecialDetailActivity openSpecial(long id) throws Exception {
        // The wait ends once the adapter count exceeds headers plus footers, which means at least
        // one status row is present.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class)
                .putExtra("extra_special_id", id);
        SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup().get();
        ListView list = special.findViewById(R.id.special_list);
        assertTrue(Wait.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        return special;
    }

    /** The list position of the status, once the list holds it. */
    private static int loadedRow(ListView list, long statusId) throws InterruptedException {
        // Polls positionOf until the status appears, then looks it up again to return the position
        // it has now.
        assertTrue(Wait.until(() -> positionOf(list, statusId) >= 0));
        return positionOf(list, statusId);
    }

    /** The list position of the status, or -1. */
    private static int positionOf(ListView list, long statusId) {
        // Items that are not Status, including a null item, fail the instanceof check and are
        // skipped, so header rows and other row types never match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Status && ((Status) list.getItemAtPosition(i)).getStatusId() == statusId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aCommentsMenuReplyOpensTheCommentEditor() throws Exception {
        StatusDetailActivity detail = openDetail(5001);
        // Keeps the last StatusCommentFragment among the detail's fragments; if there is none,
        // comments stays null and the next line throws.
        StatusCommentFragment comments = null;
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatusCommentFragment) {
                comments = (StatusCommentFragment) fragment;
            }
        }
        RecyclerView.Adapter adapter = ((RecyclerView) comments.getView().findViewById(R.id.status_detail_rv)).getAdapter();
        // row 3: the newest of all comments
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(detail), adapter.getItemViewType(3));
        // The holder is created with a bare FrameLayout parent and bound by hand, so row 3 can be
        // used without the RecyclerView laying it out or scrolling to it.
        adapter.bindViewHolder(row, 3);
        row.itemView.findViewById(R.id.more_action).performClick();
        // The dialog shown by the row's more_action click is the latest one, so it is the comment
        // menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.menu_reply_comment).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), next.getComponent().getClassName());
        // Choosing reply must both start the editor and close the menu.
        assertFalse(menu.isShowing());
    }

    @Test
    public void aCommentSentFromTheEditorShowsOnTheOpenDetail() throws Exception {
        StatusDetailActivity detail = openDetail(5001);
        // The detail's comment button starts the editor; building the editor from that same intent
        // gives it the detail's extras.
        detail.findViewById(R.id.bottom_menu_write_comment).performClick();
        PostCommentActivity editor = Robolectric.buildActivity(PostCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.status_edit)).setText("Shown at once.");
        editor.sendComment.performClick();

        // The detail stays open and is not rebuilt, so index 0 turning into the sent text shows
        // that the open detail puts the new comment first without reloading.
        assertTrue(Wait.until(() -> "Shown at once.".equals(detail.getComments().get(0).getText())));
        // Sends the new comment's id as a form body to the BackendStandIn /delete_comment endpoint
        // and requires HTTP 200.
        HttpURLConnection delete = (HttpURLConnection) new URL(BackendStandIn.start().getBaseUrl()
                + "/delete_comment").openConnection();
        delete.setDoOutput(true);
        delete.getOutputStream().write(("id=" + detail.getComments().get(0).getId()).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, delete.getResponseCode());
    }

    @Test
    public void aSignedInUsersRepostOpensTheRepostEditor() throws Exception {
        SpecialDetailActivity special = openSpecial(9001);
        ListView list = special.findViewById(R.id.special_list);
        // Builds the view of the first status row, whose adapter position equals the header count;
        // the next line clicks the first child of its StatusCardFoot.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ((ViewGroup) find(row, StatusCardFoot.class)).getChildAt(0).performClick();

        // peekNextStartedActivity does not consume the intent, so the getNextStartedActivity call
        // below still returns it.
        assertTrue(Wait.until(() -> shadowOf(special).peekNextStartedActivity() != null));
        assertEquals(PostStatusActivity.class.getName(),
                shadowOf(special).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowsMoreActionsFavoriteTheStatusAndTakeItBack() throws Exception {
        SpecialDetailActivity special = openSpecial(9001);
        ListView list = special.findViewById(R.id.special_list);
        Status status = (Status) list.getItemAtPosition(list.getHeaderViewsCount());
        // The first row of special 9001 must be status 9103, and the later checks read this same
        // object.
        assertEquals(9103L, status.getStatusId());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ViewGroup header = find(row, StatusCardHeader.class);
        // The header's last child is the button that opens the more-actions dialog.
        View more = header.getChildAt(header.getChildCount() - 1);

        more.performClick();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.favorite).performClick();
        // The status object is the list's own item, so the favorite is seen on it once the server
        // has answered.
        assertTrue(Wait.until(status::isFavorited));

        // Reopening the dialog must now show cancel_favorite, which tests that the dialog reflects
        // the favorited state.
        more.performClick();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cancel_favorite).getVisibility() == View.VISIBLE));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_favorite).performClick();
        assertTrue(Wait.until(() -> !status.isFavorited()));
    }

    @Test
    public void aRowsStockTagFollowsTheStockAndUnfollowsIt() throws Exception {
        SpecialDetailActivity special = openSpecial(3101);
        ListView list = special.findViewById(R.id.special_list);
        // Status 3111 need not be the first row, so its position is looked up by id.
        int position = loadedRow(list, 3111);
        Status status = (Status) list.getItemAtPosition(position);
        // Child 1 of the row's StatusCardGroupLayout is the follow label, which must read "关注"
        // before any click.
        ViewGroup tag = find(list.getAdapter().getView(position, null, list), StatusCardGroupLayout.class);
        assertEquals("关注", ((TextView) tag.getChildAt(1)).getText().toString());

        tag.getChildAt(1).performClick();
        // clientFollow goes to 1 after the follow and to -1, not 0, after the unfollow below.
        assertTrue(Wait.until(() -> status.getCard().clientFollow == 1));
        // The row view is built again from the adapter so that the label is read from the current
        // binding of the status.
        tag = find(list.getAdapter().getView(position, null, list), StatusCardGroupLayout.class);
        assertEquals("已关注", ((TextView) tag.getChildAt(1)).getText().toString());
        tag.getChildAt(1).performClick();
        assertTrue(Wait.until(() -> status.getCard().clientFollow == -1));
        // The next test's stand-in starts from the seed's watch list again.
        BackendStandIn.start().stop();
    }

    @Test
    public void anAdRowsCloseDropsItFromTheList() throws Exception {
        SpecialDetailActivity special = openSpecial(3101);
        ListView list = special.findViewById(R.id.special_list);
        int position = loadedRow(list, 3112);
        // The count is read before the close, so the check below can require exactly one fewer
        // row.
        int count = list.getAdapter().getCount();
        // list.getChildAt indexes only the views now on screen, so the row is scrolled into view
        // first; its child index is its position minus the first visible position.
        list.setSelection(position);
        assertTrue(Wait.until(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position));
        StatusCardAd card = find(list.getChildAt(position - list.getFirstVisiblePosition()), StatusCardAd.class);
        // The ad card's last child is its close button.
        card.getChildAt(card.getChildCount() - 1).performClick();

        assertTrue(Wait.until(() -> list.getAdapter().getCount() == count - 1));
        assertEquals(-1, positionOf(list, 3112));
        // Only the ad row 3112 leaves the list; its neighbours 3111 and 3113 stay.
        assertTrue(positionOf(list, 3111) >= 0 && positionOf(list, 3113) >= 0);
    }

    @Test
    public void unbindingAnAccountSaysItIsUnbound() throws Exception {
        // Built with no intent; waiting for the bound name "alice_w" makes sure the bindings have
        // loaded before the unbind click.
        AccountBindingActivity screen = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
        assertTrue(Wait.until(() -> "alice_w".equals(((TextView) screen.findViewById(R.id.weibo_name)).getText().toString())));
        screen.findViewById(R.id.weibo_binding).performClick();
        // The unbind click shows a MaterialDialog, and its positive button confirms the unbinding.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(Wait.until(() -> "成功取消绑定!".equals(ShadowToast.getTextOfLatestToast())));
        // The next test's stand-in starts from the seed's bindings again.
        BackendStandIn.start().stop();
    }
}
