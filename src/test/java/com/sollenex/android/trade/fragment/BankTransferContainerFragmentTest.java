/*
 * Runs the bank transfer screen end to end: open starts the backend, registers the account, stores
 * a broker token for it in LoginRouter so the session counts as held, and hosts
 * BankTransferContainerFragment in SingleFragmentActivity. The container holds three child pages,
 * found by page: two BankTransferFragment instances told apart by their arg_action argument, and a
 * TransferRecordFragment. Transfers post to the backend and the records page reflects each one, so
 * a test acts on one page and polls another. Every wait is bounded at 100 ms through Wait.until.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bank transfer: money in and out posts to the stand-in, and the records page lists both. */
@RunWith(RobolectricTestRunner.class)
public class BankTransferContainerFragmentTest {

    /**
     * Set by open; all three pages live in this activity.
     */
    private FragmentActivity activity;

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void transfersInAndOutAndListsThemInTheRecords() throws Exception {
        Fragment container = open("{\"aid\":\"bk-a1\",\"tid\":\"PAMID\"}", "write-1");
        View in = page(container, 0).getView();
        View out = page(container, 1).getView();
        View records = page(container, 2).getView();

        // The bank name is filled after the account's bank info loads.
        assertTrue(Wait.until(Duration.ofMillis(100), () -> "招商银行".equals(text(in, R.id.bank_name))));
        // Money in needs the fund password alone.
        assertEquals(View.GONE, in.findViewById(R.id.bank_password_row).getVisibility());
        ((EditText) in.findViewById(R.id.amount)).setText("1000");
        // An amount without the fund password leaves the button disabled; typing the password
        // enables it.
        assertFalse(in.findViewById(R.id.transfer_action).isEnabled());
        ((EditText) in.findViewById(R.id.fund_password)).setText("123456");
        assertTrue(in.findViewById(R.id.transfer_action).isEnabled());
        in.findViewById(R.id.transfer_action).performClick();
        ListView list = (ListView) records.findViewById(R.id.transfer_record_list);
        // Polls the records page, a separate fragment, until it reflects the transfer.
        assertTrue(Wait.until(Duration.ofMillis(100), () -> list.getAdapter().getCount() == 2));
        // The new record sits at position 0 with its amount to two decimals, so 1000 shows as
        // 1000.00.
        assertEquals("1000.00", text(list.getAdapter().getView(0, null, list), R.id.transfer_record_amount));
        // A successful transfer clears the amount field.
        assertEquals("", ((EditText) in.findViewById(R.id.amount)).getText().toString());

        // Money out (the balances' format is left empty, so the amount is typed) with both passwords.
        assertTrue(Wait.until(Duration.ofMillis(100), () -> out.findViewById(R.id.xjb_available).getVisibility() == View.VISIBLE));
        ((EditText) out.findViewById(R.id.amount)).setText("12345.67");
        ((EditText) out.findViewById(R.id.fund_password)).setText("123456");
        // Money out needs both passwords, so with only the fund password the button stays
        // disabled.
        assertFalse(out.findViewById(R.id.transfer_action).isEnabled());
        ((EditText) out.findViewById(R.id.bank_password)).setText("654321");
        out.findViewById(R.id.transfer_action).performClick();
        // The second transfer brings the count to 3, with the newest at position 0.
        assertTrue(Wait.until(Duration.ofMillis(100), () -> list.getAdapter().getCount() == 3));
        View newest = list.getAdapter().getView(0, null, list);
        // The newest record carries the transfer-out label and the exact amount typed.
        assertEquals("转出", text(newest, R.id.transfer_record_type));
        assertEquals("12345.67", text(newest, R.id.transfer_record_amount));
    }

    @Test
    public void transferInFromABankWithoutPasswordNeedsOnlyTheAmount() throws Exception {
        Fragment container = open("{\"aid\":\"bk-a2\",\"tid\":\"GJZQ\"}", "write-2");
        View in = page(container, 0).getView();
        assertTrue(Wait.until(Duration.ofMillis(100), () -> "工商银行".equals(text(in, R.id.bank_name))));
        // For this account's bank no password is asked, so the password group is hidden and the
        // amount alone enables the button.
        assertEquals(View.GONE, in.findViewById(R.id.password_group_view).getVisibility());
        assertFalse(in.findViewById(R.id.transfer_action).isEnabled());
        ((EditText) in.findViewById(R.id.amount)).setText("500");
        assertTrue(in.findViewById(R.id.transfer_action).isEnabled());
    }

    /** Opens the transfer screen of the account, whose trade session is held, once its three pages stand. */
    private Fragment open(String accountJson, String token) throws Exception {
        AppStart.startWithStandIn();
        TradeAccount account = new Gson().fromJson(accountJson, TradeAccount.class);
        TradeHelper2.applyTradeAccount(account);
        LoginRouter.getInstance().putBrokerToken(new BrokerAccountToken(account.getAid(), token));
        Bundle args = new Bundle();
        // The fragment finds the account by the id passed under extra_tid.
        args.putString("extra_tid", account.getAid());
        activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), BankTransferContainerFragment.class, args)).setup().get();
        // The container is the only top-level fragment; its three pages are child fragments that
        // appear after setup, hence the wait.
        Fragment container = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(Wait.until(Duration.ofMillis(100), () -> container.getChildFragmentManager().getFragments().size() == 3));
        return container;
    }

    private static Fragment page(Fragment container, int position) {
        for (Fragment fragment : container.getChildFragmentManager().getFragments()) {
            // Position 2 is the records page; positions 0 and 1 are the transfer pages with
            // arg_action 1 and 2, so money in is action 1 and money out action 2.
            if (position == 2 ? fragment instanceof TransferRecordFragment
                    : fragment instanceof BankTransferFragment && fragment.getArguments().getInt("arg_action") == position + 1) {
                return fragment;
            }
        }
        // Fails the test when no child page matches the position.
        throw new AssertionError("no page " + position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
