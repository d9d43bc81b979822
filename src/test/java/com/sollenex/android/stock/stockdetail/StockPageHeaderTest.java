package com.sollenex.android.stock.stockdetail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.StockRemarkActivity;
import com.sollenex.android.stock.WarrantTableActivity;
import com.sollenex.android.stock.fragment.F10PageFragmentTest;
import com.sollenex.android.stock.fragment.QuoteChartFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.KcbF10Fragment;
import com.sollenex.android.stockchart.fragment.IndicatorSelectFragment;
import com.sollenex.android.stockchart.view.ChartKlineInfoNormalView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock page's quote header with its icons, the K-line info on a long press, the changes tab's
 * rows and a STAR stock's F10 page, each on the page as the app opens it for a symbol.
 */
@RunWith(RobolectricTestRunner.class)
public class StockPageHeaderTest {

    private final List<ActivityController<StockDetailActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<StockDetailActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        AppStart.backToProduction();
    }

    @Test
    public void theHeaderShowsThePriceAndAnIconOpensItsScreen() throws Exception {
        assertHeaderOpens("SH600519", "1688.00", "+20.84  +1.25%", "备注", StockRemarkActivity.class);
        assertHeaderOpens("00700", "372.20", "+8.40  +2.31%", "窝轮", WarrantTableActivity.class);
        // An HK stock without its higher quote level gets the order book's offer bar, an A share none.
        assertEquals(View.GONE, opened.get(0).get().findViewById(R.id.pankou_ad_bar).getVisibility());
        assertEquals(View.VISIBLE, opened.get(1).get().findViewById(R.id.pankou_ad_bar).getVisibility());
    }

    @Test
    public void aLongPressOnTheKlineShowsItsInfo() throws Exception {
        StockDetailActivity activity = open("SH600519", null);
        assertTrue(Wait.until(() -> find(activity.getSupportFragmentManager(), QuoteChartFragment.class) != null
                && find(activity.getSupportFragmentManager(), QuoteChartFragment.class).getIndicatorSelectFragment() != null));
        IndicatorSelectFragment chart = find(activity.getSupportFragmentManager(), QuoteChartFragment.class).getIndicatorSelectFragment();
        chart.changePeriod("day");
        assertTrue(Wait.until(() -> chart.klineChartView != null && chart.klineChartView.hasData()));

        View events = chart.eventView;
        events.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, events.getWidth() / 2f, events.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        ViewGroup info = chart.getParentFragment().getView().findViewById(R.id.quote_chart_kline_info);
        assertTrue(Wait.until(() -> info.getVisibility() == View.VISIBLE && info.getChildAt(0) instanceof ChartKlineInfoNormalView
                && ((TextView) info.findViewById(R.id.current_kline_open)).length() > 0));
    }

    @Test
    public void theChangesTabListsItsRows() throws Exception {
        StockDetailActivity activity = open("SH000001", "异动");
        assertTrue(Wait.until(() -> F10PageFragmentTest.texts(activity.getWindow().getDecorView()).contains("半导体快速上涨")));
    }

    @Test
    public void aStarStockGetsTheStarF10() throws Exception {
        StockDetailActivity activity = open("SH688981", "简况");
        assertTrue(Wait.until(() -> {
            ViewPager pager = activity.findViewById(R.id.tap_view_pager);
            return pager != null && pager.getAdapter() != null
                    && find(activity.getSupportFragmentManager(), KcbF10Fragment.class) != null;
        }));
    }

    private void assertHeaderOpens(String symbol, String price, String change, String icon, Class<?> screen) throws Exception {
        StockDetailActivity activity = open(symbol, null);
        assertTrue(Wait.until(() -> F10PageFragmentTest.texts(activity.getWindow().getDecorView()).contains(icon)));
        View header = activity.findViewById(R.id.stock_detail_header);
        // A quote cached or posted by an earlier page shows first; the page's own answer follows.
        assertTrue(Wait.until(() -> price.equals(((TextView) header.findViewById(R.id.stock_header_current)).getText().toString())
                && change.equals(((TextView) header.findViewById(R.id.stock_header_change)).getText().toString())));
        assertEquals(1, ((ViewGroup) header.findViewById(R.id.stock_header_figures)).getChildCount());

        ((ViewGroup) header.findViewById(R.id.stock_header_icons)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_header_icon_detail).getVisibility());
        ListView icons = activity.findViewById(R.id.lv_header_detail);
        for (int i = 0; i < icons.getAdapter().getCount(); i++) {
            View row = icons.getAdapter().getView(i, null, icons);
            if (icon.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                row.performClick();
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private StockDetailActivity open(String symbol, String tab) {
        Application app = RuntimeEnvironment.getApplication();
        MessageService service = Robolectric.setupService(MessageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.onBind(new Intent(app, MessageService.class)));
        Intent intent = new Intent(app, StockDetailActivity.class).putExtra("extra_string_symbol", symbol).putExtra("extra_tab_name", tab);
        ActivityController<StockDetailActivity> controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static <T> T find(FragmentManager manager, Class<T> kind) {
        for (Fragment fragment : manager.getFragments()) {
            if (kind.isInstance(fragment)) {
                return kind.cast(fragment);
            }
            T found = fragment.isAdded() ? find(fragment.getChildFragmentManager(), kind) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
