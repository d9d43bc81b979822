/*
 * Drives StatusDetailActivity under Robolectric against BackendStandIn data. Each test opens the
 * activity by status id and polls Wait.until until the asynchronous loads land, then asserts on
 * its views and fields. Each test starts from AppStart.startWithStandIn and ends signed out and
 * pointed back at production, so a sign-in or backend switch made inside one test does not reach
 * the next. The signed-out cases check that like, favourite and follow are refused with the same
 * error text and leave the status and buttons unchanged. The author test signs in and follows
 * through to UserProfileActivity, and the last test points the app at a stopped server.
 */
package com.sollenex.android.community;

import com.sollenex.android.Wait;
import com.sollenex.android.community.model.Status;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status detail screen opened by a status id: the stand-in's status and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    /**
     * Builds the launch intent with the status id as a long extra and runs the activity through
     * create, start and resume via setup(), so its views exist on return even though the status
     * may still be loading.
     */
    private static StatusDetailActivity open(long statusId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", statusId).putExtra("extra_source", "ptl");
        return Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheStatusAndItsComments() throws Exception {
        StatusDetailActivity activity = open(5001);
        // Waits for the status and both seeded comments, since the asserts below read all of them
        // and expect the loading view to be gone by then.
        Wait.until(() -> activity.getStatus() != null && activity.getComments().size() == 2);

        assertEquals("Gross margin held at 91% this quarter.",
                ((TextView) activity.findViewById(R.id.status_text_item)).getText().toString());
        assertEquals("alice", activity.actionTitle.getText().toString());
        assertEquals("评论 2", activity.mCommentCountTv.getText().toString());
        assertEquals("Input costs are up though.", activity.getComments().get(0).getText());
        assertEquals(View.GONE, activity.mLoadingView.getVisibility());
    }

    @Test
    public void signedOutALikeAndTheMenusFavoriteAreRefusedAndChangeNothing() throws Exception {
        StatusDetailActivity activity = open(5003);
        Wait.until(() -> activity.getStatus() != null && activity.getStatus().getStatusId() == 5003);
        activity.findViewById(R.id.bottom_menu_like_status).performClick();
        // Wait.until returns whether the condition came true, so asserting it fails the test at
        // once if no toast ever appears.
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("遇到错误，请刷新页面重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getStatus().isLiked());
        // The like count still reads 9, showing the refused like changed neither the flag nor the
        // label.
        assertEquals("赞 9", activity.mLikedCountTv.getText().toString());

        activity.actionMore();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("收藏", menu.getItems().get(0).toString());
        // Clearing the toast record keeps the next wait from being satisfied by the like's error
        // toast shown above.
        ShadowToast.reset();
        // Calls the dialog's item callback directly for item 0, as a tap on the first menu row
        // would.
        menu.onItemSelected(menu, new View(activity), 0, menu.getItems().get(0), false);
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("遇到错误，请刷新页面重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getStatus().isFavorited());
    }

    @Test
    public void signedOutTheAuthorsFollowIsRefusedAndStaysToFollow() throws Exception {
        StatusDetailActivity activity = open(5005);
        // Waits for the follow button to be shown, so the click below reaches a visible button.
        assertTrue(Wait.until(() -> activity.getStatus() != null && activity.actionFollowButton.getVisibility() == View.VISIBLE));
        activity.actionFollowButton.performClick();
        // Unlike the like and the favourite, the refused follow reports its error in a
        // MaterialDialog, read through its content view rather than from a toast.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        assertEquals("遇到错误，请刷新页面重试",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(View.VISIBLE, activity.actionFollowButton.getVisibility());
        assertEquals(View.GONE, activity.actionFollowedButton.getVisibility());
    }

    @Test
    public void theAuthorOpensTheirPageWhichListsTheirStatusesAndFollows() throws Exception {
        // Signs in on top of the setUp state, unlike the signed-out tests above.
        AppStart.startSignedIn();
        StatusDetailActivity detail = open(5005);
        Wait.until(() -> detail.getStatus() != null);
        detail.findViewById(R.id.post_user_info_view).performClick();
        // Under Robolectric the click only records the started intent; the profile is built from
        // that same intent below, so it receives the same extras.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();
        // The page lists the author's statuses only.
        Wait.until(() -> !profile.getStatuses().isEmpty());
        for (Status status : profile.getStatuses()) {
            // 1003 is the id of status 5005's author, whose page this is.
            assertEquals(1003L, status.getUserId());
        }
        profile.findViewById(R.id.liked_action_follow_btn).performClick();
        // A follow swaps the buttons: followed becomes visible and follow becomes gone.
        Wait.until(() -> profile.findViewById(R.id.liked_action_followed_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.liked_action_follow_btn).getVisibility());
        // The next test's stand-in starts from the seed's follows again.
        BackendStandIn.start().stop();
    }

    @Test
    public void anUnreachableServerShowsTheRetryView() throws Exception {
        // Starting and then stopping a BackendStandIn, and using it as the environment, leaves the
        // app pointed at an address where nothing answers, so the status request fails.
        BackendStandIn gone = BackendStandIn.start();
        gone.stop();
        gone.useAsEnvironment();
        StatusDetailActivity activity = open(5004);
        Wait.until(() -> activity.mNetworkErrorView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.mNetworkErrorView.getVisibility());
        assertEquals(View.GONE, activity.mLoadingView.getVisibility());
        // A failed load leaves the comment list empty and shows the retry view in place of the
        // loading view.
        assertTrue(activity.getComments().isEmpty());
    }
}
