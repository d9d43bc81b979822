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
import com.google.gson.Gson;
import com.rensara.framework.base.json.GsonProvider;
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
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResponse;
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
import java.util.Collections;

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
        AppStart.startWithStandIn();
        AccountSession.getInstance().save(new Gson().fromJson("{\"access_token\":\"alice-seed-token\",\"uid\":1001}", LoginResponse.class));
        SnowballPreferences.setCommentSort(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() {
        AccountSession.getInstance().clear();
        AppStart.backToProduction();
    }

    private static StatusDetailActivity openDetail(long statusId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", statusId);
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> detail.getStatus() != null && !detail.getComments().isEmpty()));
        return detail;
    }

    /** The first view of the type in the tree. */
    private static <T extends View> T find(View root, Class<T> type) {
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
    private static SpecialDetailActivity openSpecial() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class)
                .putExtra("extra_special_id", 9001L);
        SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup().get();
        ListView list = special.findViewById(R.id.special_list);
        assertTrue(Wait.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        return special;
    }

    /** Adds the status of the JSON as the special's last row. */
    private static Status addRow(SpecialDetailActivity special, String json) {
        Status status = GsonProvider.getGson().fromJson(json, Status.class);
        special.showStatuses(Collections.singletonList(status));
        return status;
    }

    @Test
    public void aCommentsMenuReplyOpensTheCommentEditor() throws Exception {
        StatusDetailActivity detail = openDetail(5001);
        StatusCommentFragment comments = null;
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatusCommentFragment) {
                comments = (StatusCommentFragment) fragment;
            }
        }
        RecyclerView.Adapter adapter = ((RecyclerView) comments.getView().findViewById(R.id.status_detail_rv)).getAdapter();
        // row 3: the newest of all comments
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(detail), adapter.getItemViewType(3));
        adapter.bindViewHolder(row, 3);
        row.itemView.findViewById(R.id.more_action).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.menu_reply_comment).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(menu.isShowing());
    }

    @Test
    public void aCommentSentFromTheEditorShowsOnTheOpenDetail() throws Exception {
        StatusDetailActivity detail = openDetail(5001);
        detail.findViewById(R.id.bottom_menu_write_comment).performClick();
        PostCommentActivity editor = Robolectric.buildActivity(PostCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.status_edit)).setText("Shown at once.");
        editor.sendComment.performClick();

        assertTrue(Wait.until(() -> "Shown at once.".equals(detail.getComments().get(0).getText())));
        HttpURLConnection delete = (HttpURLConnection) new URL(BackendStandIn.start().getBaseUrl()
                + "/delete_comment").openConnection();
        delete.setDoOutput(true);
        delete.getOutputStream().write(("id=" + detail.getComments().get(0).getId()).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, delete.getResponseCode());
    }

    @Test
    public void aSignedInUsersRepostOpensTheRepostEditor() throws Exception {
        SpecialDetailActivity special = openSpecial();
        ListView list = special.findViewById(R.id.special_list);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ((ViewGroup) find(row, StatusCardFoot.class)).getChildAt(0).performClick();

        assertTrue(Wait.until(() -> shadowOf(special).peekNextStartedActivity() != null));
        assertEquals(PostStatusActivity.class.getName(),
                shadowOf(special).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowsMoreActionsFavoriteTheStatusAndTakeItBack() throws Exception {
        SpecialDetailActivity special = openSpecial();
        ListView list = special.findViewById(R.id.special_list);
        Status status = (Status) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(9103L, status.getStatusId());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ViewGroup header = find(row, StatusCardHeader.class);
        View more = header.getChildAt(header.getChildCount() - 1);

        more.performClick();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.favorite).performClick();
        assertTrue(Wait.until(status::isFavorited));

        more.performClick();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cancel_favorite).getVisibility() == View.VISIBLE));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_favorite).performClick();
        assertTrue(Wait.until(() -> !status.isFavorited()));
    }

    @Test
    public void aRowsStockTagFollowsTheStockAndUnfollowsIt() throws Exception {
        SpecialDetailActivity special = openSpecial();
        ListView list = special.findViewById(R.id.special_list);
        Status status = addRow(special, "{\"id\":9901,\"user\":{\"id\":1002,\"screenName\":\"bob\"},\"text\":\"ICBC\","
                + "\"card\":{\"type\":\"short_stock\",\"data\":\"{\\\"name\\\":\\\"工商银行\\\"}\",\"param\":\"SH601398\"}}");
        int position = list.getAdapter().getCount() - list.getFooterViewsCount() - 1;
        ViewGroup tag = find(list.getAdapter().getView(position, null, list), StatusCardGroupLayout.class);
        assertEquals("关注", ((TextView) tag.getChildAt(1)).getText().toString());

        tag.getChildAt(1).performClick();
        assertTrue(Wait.until(() -> status.getCard().clientFollow == 1));
        tag = find(list.getAdapter().getView(position, null, list), StatusCardGroupLayout.class);
        assertEquals("已关注", ((TextView) tag.getChildAt(1)).getText().toString());
        tag.getChildAt(1).performClick();
        assertTrue(Wait.until(() -> status.getCard().clientFollow == -1));
    }

    @Test
    public void anAdRowsCloseDropsItFromTheList() throws Exception {
        SpecialDetailActivity special = openSpecial();
        ListView list = special.findViewById(R.id.special_list);
        addRow(special, "{\"id\":9902,\"mark\":2,\"promotionId\":77,\"text\":\"An ad\",\"user\":{\"id\":1002}}");
        int position = list.getAdapter().getCount() - list.getFooterViewsCount() - 1;
        list.setSelection(position);
        assertTrue(Wait.until(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position));
        StatusCardAd card = find(list.getChildAt(position - list.getFirstVisiblePosition()), StatusCardAd.class);
        card.getChildAt(card.getChildCount() - 1).performClick();

        assertTrue(Wait.until(() -> list.getAdapter().getCount() == position + list.getFooterViewsCount()));
        assertTrue(list.getItemAtPosition(position - 1) instanceof Status);
        assertEquals(9101L, ((Status) list.getItemAtPosition(position - 1)).getStatusId());
    }

    @Test
    public void unbindingAnAccountSaysItIsUnbound() throws Exception {
        AccountBindingActivity screen = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
        assertTrue(Wait.until(() -> "alice_w".equals(((TextView) screen.findViewById(R.id.weibo_name)).getText().toString())));
        screen.findViewById(R.id.weibo_binding).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(Wait.until(() -> "成功取消绑定!".equals(ShadowToast.getTextOfLatestToast())));
        // The next test's stand-in starts from the seed's bindings again.
        BackendStandIn.start().stop();
    }
}
