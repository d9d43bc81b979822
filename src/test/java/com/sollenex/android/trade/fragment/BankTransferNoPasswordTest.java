package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Money in from a bank that asks for no password: the amount alone enables the transfer. */
@RunWith(RobolectricTestRunner.class)
public class BankTransferNoPasswordTest {

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void transferInNeedsOnlyTheAmount() throws Exception {
        AppStart.startWithStandIn();
        TradeHelper2.applyTradeAccount(new Gson().fromJson("{\"aid\":\"bk-a2\",\"tid\":\"GJZQ\"}", TradeAccount.class));
        LoginRouter.getInstance().putBrokerToken(new BrokerAccountToken("bk-a2", "write-2"));
        Bundle args = new Bundle();
        args.putString("extra_tid", "bk-a2");
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), BankTransferContainerFragment.class, args)).setup().get();
        Fragment container = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(Wait.until(() -> transferIn(container) != null && "工商银行".equals(
                ((TextView) transferIn(container).getView().findViewById(R.id.bank_name)).getText().toString())));
        View in = transferIn(container).getView();
        assertEquals(View.GONE, in.findViewById(R.id.password_group_view).getVisibility());
        assertFalse(in.findViewById(R.id.transfer_action).isEnabled());
        ((EditText) in.findViewById(R.id.amount)).setText("500");
        assertTrue(in.findViewById(R.id.transfer_action).isEnabled());
    }

    private static Fragment transferIn(Fragment container) {
        for (Fragment fragment : container.getChildFragmentManager().getFragments()) {
            if (fragment instanceof BankTransferFragment && fragment.getArguments().getInt("arg_action") == 1 && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }
}
