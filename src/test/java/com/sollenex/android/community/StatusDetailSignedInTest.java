/*
 * Opens StatusDetailActivity signed in, through a shared helper that waits for the status to load.
 * The tests check the More menu's favourite entry, the follow buttons for a status a topic lists,
 * and the reward flow into CashierActivity. There is no setUp, so each test's AppStart state comes
 * from open(), and tearDown signs out and returns to production. The reward test builds the
 * cashier from the intent the detail started for a result, then checks the typed amount in the
 * order text and an unpaid result.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import com.sollenex.server.BackendStandIn;

import org.junit.After;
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
 * The status detail of another's status for a signed-in viewer: its menu follows the viewer's
 * favourite state, and its 赞赏 opens the cashier, which takes the typed amount for the author.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailSignedInTest {

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    /** The detail for alice, signed in, once its status is loaded. */
    private static StatusDetailActivity open(long statusId) throws Exception {
        // Signing in before the activity is built lets it load with the signed-in viewer's state,
        // such as favourites and follows.
        AppStart.startSignedIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class).putExtra("status_id", statusId);
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, open).setup().get();
        assertTrue(Wait.until(() -> detail.getStatus() != null));
        return detail;
    }

    @Test
    public void aFavouritedStatusOffersToUnfavouriteIt() throws Exception {
        StatusDetailActivity detail = open(5005);
        // Status 5005 starts favourited for this viewer, so the first menu item is the unfavourite
        // label.
        assertTrue(Wait.until(() -> detail.getStatus().isFavorited()));

        detail.actionMore();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消收藏", menu.getItems().get(0).toString());
        // Picking that item unfavourites the status, and the wait then checks that the loaded
        // status object flips.
        menu.onItemSelected(menu, new View(detail), 0, menu.getItems().get(0), false);
        assertTrue(Wait.until(() -> !detail.getStatus().isFavorited()));
        // The next test's stand-in starts from the seed's favourites again.
        BackendStandIn.start().stop();
    }

    @Test
    public void aStatusThatATopicListsShowsTheViewersFollowOfItsAuthor() throws Exception {
        StatusDetailActivity detail = open(5203);
        // Followed shown and follow hidden means the viewer already follows this author.
        assertTrue(Wait.until(() -> detail.actionFollowedButton.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, detail.actionFollowButton.getVisibility());
    }

    @Test
    public void theRewardTakesTheTypedAmountForTheAuthorAndStaysUnpaid() throws Exception {
        StatusDetailActivity detail = open(5011);
        View reward = detail.findViewById(R.id.post_reward_view);
        assertTrue(Wait.until(() -> reward.getVisibility() == View.VISIBLE));
        reward.findViewById(R.id.reward_button).performClick();
        // The reward button starts the cashier for a result, so its intent is taken from the
        // shadow's started-for-result record.
        Intent order = shadowOf(detail).getNextStartedActivityForResult().intent;

        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, order).setup().get();
        EditText amount = cashier.findViewById(R.id.cashier_amount_input);
        assertEquals(View.VISIBLE, amount.getVisibility());
        cashier.findViewById(R.id.cashier_pay).performClick();
        // Paying with an empty amount only shows a toast and keeps the cashier open.
        assertEquals("请输入赞赏金额", ShadowToast.getTextOfLatestToast());
        assertFalse(cashier.isFinishing());

        amount.setText("6.6");
        cashier.findViewById(R.id.cashier_pay).performClick();
        assertTrue(Wait.until(cashier::isFinishing));
        // The typed 6.6 appears as amount=660, a hundredfold, and the receiver is 1002, the author
        // of status 5011.
        assertEquals("type=reward_status&amount=660&receiver=1002",
                ((TextView) cashier.findViewById(R.id.cashier_order)).getText().toString());
        // Because the default passed here is true, this assert passes only if result_pay_state was
        // explicitly set to false, not merely left out.
        assertFalse(shadowOf(cashier).getResultIntent().getBooleanExtra("result_pay_state", true));
    }
}
