/*
 * Builds the subscription result screen directly from two stocks parsed from JSON, one accepted
 * and one with a failure message, and never switches the AppStart backend, so no tearDown is
 * needed. It reads each stock's row from the state container and the drawable of the result image.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.model.SubscribableStock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The subscription result: one row a stock, and the failure mark when any delegation failed. */
@RunWith(RobolectricTestRunner.class)
public class NewStockSubscribeResultFragmentTest {

    @Test
    public void oneFailedDelegationShowsTheFailureMarkAndItsMessage() {
        ArrayList<SubscribableStock> stocks = new ArrayList<>();
        // The second stock has no delegateSucceed, so Gson leaves it false, and its
        // delegateFailedMessage is the text its row should show.
        stocks.add(new Gson().fromJson("{\"name\":\"Alpha\",\"onlSubcode\":\"780001\",\"delegateSucceed\":true}", SubscribableStock.class));
        stocks.add(new Gson().fromJson("{\"name\":\"Beta\",\"onlSubcode\":\"780002\",\"delegateFailedMessage\":\"额度不足\"}", SubscribableStock.class));
        Bundle args = new Bundle();
        args.putParcelableArrayList("arg_subscribable_stocks", stocks);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), NewStockSubscribeResultFragment.class, args)).setup().get();

        // Rows are added to the container in list order, so child 0 is Alpha and child 1 is Beta.
        ViewGroup rows = activity.findViewById(R.id.subscribe_stocks_state_container);
        // A row title joins name and onlSubcode as name(code).
        assertEquals("Alpha(780001)", ((TextView) rows.getChildAt(0).findViewById(R.id.stock_name)).getText().toString());
        assertEquals("委托成功", ((TextView) rows.getChildAt(0).findViewById(R.id.delegate_state)).getText().toString());
        assertEquals("额度不足", ((TextView) rows.getChildAt(1).findViewById(R.id.delegate_state)).getText().toString());
        // getCreatedFromResId tells which drawable resource set the image; a single failed stock
        // is enough for the failure icon.
        assertEquals(R.drawable.icon_failed, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.result_image)).getDrawable()).getCreatedFromResId());
    }
}
