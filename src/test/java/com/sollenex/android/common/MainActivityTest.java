/*
 * Checks MainActivity's four tabs, the tab chosen from a notification or a new intent, and the
 * unread badge fed through RxEventBus. unreadCountSubject is a static field shared across tests,
 * so setUp pushes 0 to start each test from a zero count. Tab switches and badge updates are
 * posted to the main looper, so the tests idle it before reading results.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.trade.fragment.BrokerManagerFragment;
import com.sollenex.android.stock.fund.FundTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppStart.ensureStarted();
        RxEventBus.unreadCountSubject.onNext(0);
    }

    @Test
    public void tabsSwitchAndBackReturnsToTheFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab host and its tab widget must agree on four tabs, one indicator per tab.
        assertEquals(4, activity.tabHost.getTabCount());
        assertEquals(4, activity.tabHost.getTabWidget().getChildCount());
        assertTrue(activity.tabHost.getIndicator(0).isSelected());
        assertEquals(MainActivity.TAB_HOME, activity.getCurrentTabTag());

        // Clicking the indicator at index 2 opens the market tab, and it also stores 2 in the
        // static comeFromTab.
        activity.tabHost.getIndicator(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.TAB_MARKET, activity.getCurrentTabTag());
        assertTrue(activity.tabHost.getIndicator(2).isSelected());
        assertFalse(activity.tabHost.getIndicator(0).isSelected());
        assertEquals(2, MainActivity.comeFromTab);
        assertTrue(activity.tabHost.getCurrentFragment() instanceof FundTabFragment);

        // Back from a tab other than the first returns to home instead of finishing the screen.
        activity.onBackPressed();
        assertEquals(MainActivity.TAB_HOME, activity.getCurrentTabTag());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tradeNoticeOpensTheTradeTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // NOTIFICATION_TRADE under extra_notification selects the trade tab when the screen is
        // created.
        intent.putExtra("extra_notification", MainActivity.NOTIFICATION_TRADE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        assertEquals(MainActivity.TAB_TRADE, activity.getCurrentTabTag());
        assertTrue(activity.tabHost.getCurrentFragment() instanceof BrokerManagerFragment);

        // newIntent hands extra_tab to the running screen, which switches to the portfolio tab
        // without being rebuilt.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("extra_tab", MainActivity.TAB_PORTFOLIO));
        assertEquals(MainActivity.TAB_PORTFOLIO, activity.getCurrentTabTag());
    }

    @Test
    public void unreadMessagesShowUntilTheMessageCenterOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.messageNotice.getVisibility());

        RxEventBus.unreadCountSubject.onNext(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", activity.messageNotice.getText().toString());
        assertTrue(activity.bottomMessageNotice.isShowing());

        // Counts above 99 are capped, so 120 shows as "99+".
        RxEventBus.unreadCountSubject.onNext(120);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("99+", activity.messageNotice.getText().toString());

        // Clicking the bottom notice opens CommentReceiveActivity and hides both the badge and the
        // notice.
        activity.bottomMessageNotice.findViewById(R.id.tv_bottom_notice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sollenex.android.community.CommentReceiveActivity", started.getComponent().getClassName());
        assertEquals(View.GONE, activity.messageNotice.getVisibility());
        assertFalse(activity.bottomMessageNotice.isShowing());
    }
}
