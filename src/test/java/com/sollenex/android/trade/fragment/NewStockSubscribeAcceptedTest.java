package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscribing the day's stocks where every order is accepted shows them all on the result screen. */
@RunWith(RobolectricTestRunner.class)
public class NewStockSubscribeAcceptedTest {

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void aFullyAcceptedSubscriptionShowsItsResults() throws Exception {
        AppStart.startWithStandIn();
        TradeAccount account = new Gson().fromJson("{\"aid\":\"bk-a2\",\"tid\":\"GJZQ\",\"realAccountId\":\"8802\","
                + "\"tradeBroker\":{\"tid\":\"GJZQ\",\"traderName\":\"国金证券\"}}", TradeAccount.class);
        LoginRouter.getInstance().putBrokerToken(new BrokerAccountToken("bk-a2", "write-2"));
        Bundle args = new Bundle();
        args.putParcelable("arg_trade_account", account);
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), NewStockSubscribeContainerFragment.class, args)).setup().get();
        Fragment container = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(Wait.until(() -> stocksPage(container) != null
                && ((TextView) stocksPage(container).findViewById(R.id.subscribe_limit_info)).getText().toString().contains("1500")));
        assertTrue(((TextView) stocksPage(container).findViewById(R.id.subscribe_limit_info)).getText().toString(),
                Wait.until(() -> stocksPage(container).findViewById(R.id.subscribe_all_action).isEnabled()));

        // The trade session of the account, held as the click asks for it (an earlier test's late
        // sign-out may have cleared the first one).
        LoginRouter.getInstance().putBrokerToken(new BrokerAccountToken("bk-a2", "write-2"));
        stocksPage(container).findViewById(R.id.subscribe_all_action).performClick();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.shared_dialog_right).performClick();
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent result = shadowOf(activity).getNextStartedActivity();
        ArrayList<SubscribableStock> stocks = result.getBundleExtra("extra_fragment_args").getParcelableArrayList("arg_subscribable_stocks");
        assertEquals(2, stocks.size());
        assertTrue(stocks.get(0).isDelegateSucceed());
        assertTrue(stocks.get(1).isDelegateSucceed());
    }

    private static View stocksPage(Fragment container) {
        for (Fragment fragment : container.getChildFragmentManager().getFragments()) {
            if (fragment instanceof NewStockSubscribeFragment && fragment.getArguments().getInt("arg_type") == 1) {
                return fragment.getView();
            }
        }
        return null;
    }
}
