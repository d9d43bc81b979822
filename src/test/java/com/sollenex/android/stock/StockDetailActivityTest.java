/*
 * Binds MessageService through the application shadow, then opens StockDetailActivity for
 * SH600519. All on-screen text is collected with F10PageFragmentTest.texts over the decor view.
 * After waiting for text from the first tab, the test checks the header, the six tab titles and
 * the first tab's content. It then finds the report tab by its page title, switches the pager to
 * it and waits for both report titles. Last, the controller runs through pause, stop and destroy.
 */
package com.sollenex.android.stock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.fragment.F10PageFragmentTest;
import com.sollenex.temp.stock.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock screen opens for a symbol, shows the stand-in's quote in its header and its tab pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StockDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void aStockShowsItsQuoteAndTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The push service is registered before the activity is built, so the screen's bind
        // connects when it is created.
        MessageService service = Robolectric.setupService(MessageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.onBind(new Intent(app, MessageService.class)));
        Intent intent = new Intent(app, StockDetailActivity.class);
        intent.putExtra("extra_stock", new Stock("SH600519"));
        ActivityController<StockDetailActivity> controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = controller.get();
        // Waiting for a string from the first tab makes sure the header and that tab have both
        // rendered before the text is collected.
        Wait.until(() -> F10PageFragmentTest.texts(activity.getWindow().getDecorView()).contains("Moutai margins"));
        List<String> shown = F10PageFragmentTest.texts(activity.getWindow().getDecorView());
        // The header names the stand-in's stock, the tabs are an A-share's and the first lists its statuses.
        assertTrue(shown.toString(), shown.contains("Kweichow Moutai") && shown.contains("600519"));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("讨论", "资金", "公告", "简况", "财务", "研报")));
        assertTrue(shown.toString(), shown.contains("Moutai margins"));
        // The report tab lists the stand-in's reports of the stock.
        android.support.v4.view.ViewPager pager = activity.findViewById(com.sollenex.android.R.id.tap_view_pager);
        // The report page is found by title, not by a fixed index. contentEquals compares the
        // CharSequence title. If no title matches, the pager stays put and the report check below
        // fails.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("研报".contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
            }
        }
        // The wait's result is not asserted; the assertion after it catches a timeout.
        Wait.until(() -> F10PageFragmentTest.texts(activity.getWindow().getDecorView()).contains("Moutai: channel check"));
        shown = F10PageFragmentTest.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Moutai: steady growth, margins hold") && shown.contains("Moutai: channel check"));
        // Closing the screen stops its quote polling.
        controller.pause().stop().destroy();
    }
}
