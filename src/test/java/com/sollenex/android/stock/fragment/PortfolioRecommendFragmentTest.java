/*
 * Robolectric tests of PortfolioRecommendFragment, the page an empty portfolio group shows. setUp
 * starts the app against BackendStandIn and binds a live MessageService into the shadow
 * application, so the fragment's bindService call connects inside the test. Arguments come from
 * newInstance with a category, a user id and a Portfolio parsed from JSON. The fragment runs in
 * SingleFragmentActivity, and the tests read texts and visibilities by view id.
 */
package com.sollenex.android.stock.fragment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.model.Portfolio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The page that an empty portfolio group shows: the stand-in's recommended stocks, or a notice. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioRecommendFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service. Registering its onBind result for that component makes
        // any bind to it within the test receive this binder.
        MessageService service = Robolectric.setupService(MessageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.onBind(new Intent(app, MessageService.class)));
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * The first test passes -1 as both the user id and the group id, for the case without a user.
     */
    private static SingleFragmentActivity open(long userId, int groupId) {
        Portfolio portfolio = new Gson().fromJson("{\"id\":" + groupId + ",\"name\":\"g\",\"type\":1,\"category\":1}", Portfolio.class);
        // The arguments come from the fragment that newInstance builds, so the test uses exactly
        // the keys the fragment reads.
        Bundle args = PortfolioRecommendFragment.newInstance(1, userId, portfolio).getArguments();
        return Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), PortfolioRecommendFragment.class, args)).setup().get();
    }

    private static String text(SingleFragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAUserTheAllGroupRecommendsSixStocks() throws Exception {
        final SingleFragmentActivity activity = open(-1, -1);
        // Waits until the sixth name slot has text, and only then checks slots one, three and six.
        Wait.until(() -> text(activity, R.id.recommend_name_six).length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.portfolio_recommend_stocks).getVisibility());
        assertEquals("Kweichow Moutai", text(activity, R.id.recommend_name_one));
        assertEquals("Alibaba", text(activity, R.id.recommend_name_six));
        assertEquals("Buybacks every day", text(activity, R.id.recommend_reason_three));
    }

    @Test
    public void aSignedInUsersEmptyGroupSaysItHasNoStocks() throws Exception {
        // The checks run without a wait, so this empty-group state must already be set when
        // setup() returns.
        SingleFragmentActivity activity = open(1001, 7);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.portfolio_my_holdings).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.portfolio_recommend_stocks).getVisibility());
        // The notice is compared character for character with the escaped string.
        assertEquals("\u8be5\u5206\u7ec4\u6682\u65e0\u80a1\u7968", text(activity, R.id.portfolio_empty_desc));
    }

    @Test
    public void theFundGroupsSixFundsShowAgainOnResumeThoughOneHasNoYield() throws Exception {
        // Type and category 2 with id -110 pick the fund group; newInstance gets category 2 and no
        // user.
        Portfolio portfolio = new Gson().fromJson("{\"id\":-110,\"name\":\"g\",\"type\":2,\"category\":2}", Portfolio.class);
        Bundle args = PortfolioRecommendFragment.newInstance(2, -1, portfolio).getArguments();
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), PortfolioRecommendFragment.class, args)).setup();
        SingleFragmentActivity activity = controller.get();
        Wait.until(() -> text(activity, R.id.recommend_name_six).length() > 0);
        assertEquals("New Issue Fund", text(activity, R.id.recommend_name_six));
        // After a pause and a resume, the first slot must still show its fund.
        controller.pause().resume();
        assertEquals("Growth Fund", text(activity, R.id.recommend_name_one));
    }
}
