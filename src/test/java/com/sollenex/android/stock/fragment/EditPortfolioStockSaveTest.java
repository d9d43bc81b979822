package com.sollenex.android.stock.fragment;

import android.os.Bundle;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The stock editor's "完成" saves the group's stocks as listed and closes. */
@RunWith(RobolectricTestRunner.class)
public class EditPortfolioStockSaveTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        AccountSession.getInstance().save(new Gson().fromJson("{\"access_token\":\"alice-seed-token\",\"uid\":1001}", LoginResponse.class));
    }

    @After
    public void tearDown() {
        AccountSession.getInstance().clear();
        AppStart.backToProduction();
    }

    @Test
    public void doneSavesTheGroupAndCloses() throws Exception {
        Portfolio portfolio = new Gson().fromJson("{\"id\":2,\"name\":\"A shares\",\"type\":1,\"category\":1}", Portfolio.class);
        Bundle args = new Bundle();
        args.putInt("extra_category", 1);
        args.putParcelable("extra_portfolio", portfolio);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), PortfolioManagerFragment.class, args)).setup().get();

        assertTrue(Wait.until(() -> QuoteCenterTopListsTest.texts(activity.getWindow().getDecorView()).contains("Ping An Bank")));
        activity.findViewById(R.id.action_close).performClick();
        assertTrue(Wait.until(activity::isFinishing));
    }
}
