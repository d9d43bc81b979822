/*
 * Opens StockDetailActivity through open, which binds a MessageService to the app before building
 * each page. Every controller is recorded so tearDown can pause, stop and destroy each page a test
 * opened. Most tests then wait on specific views, or on the window's texts flattened by
 * F10PageFragmentTest.texts, before asserting; openUntil and assertShows wrap that wait for
 * whole-page checks. Helpers find a fragment anywhere under a manager, a TextView by exact text,
 * and an icon row by title. aSubscriptionReceivesPushedQuotes instead drives PushController and
 * StockQuoteSubscriber directly and sorts EventBus quote events into pushed and polled lists.
 */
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
import android.widget.ListAdapter;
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
import com.sollenex.android.stock.view.StockBigEventDialog;
import com.sollenex.android.stockchart.fragment.IndicatorSelectFragment;
import com.sollenex.android.stockchart.view.ChartKlineInfoNormalView;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuoteSubscriber;
import com.sollenex.temp.stock.StockSubscription;
import com.sollenex.temp.stock.StockTradePankou;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock page opens for a stock of each kind that the stand-in seeds, with that kind's tabs and
 * the stock's own data, and shows its error state for an unknown symbol; a quote subscription gets
 * the push stand-in's quotes. The quote header with its icons, an A share's order book, the big
 * events row, the K-line info on a long press, the changes tab's rows, a STAR stock's F10 page and
 * a US stock's main business in its finance tab, each on the page as the app opens it for a symbol.
 */
@RunWith(RobolectricTestRunner.class)
public class StockPageKindsTest {

    /**
     * Holds every page open built, in the order they were opened, so tearDown can end each one and
     * a test can pick a page by index.
     */
    private final List<ActivityController<StockDetailActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<StockDetailActivity> controller : opened) {
            // Runs before backToProduction, so every page is taken down while the setup it was
            // opened with is still in place.
            controller.pause().stop().destroy();
        }
        AppStart.backToProduction();
    }

    @Test
    public void aStockOfEachKindOpensWithItsTabs() throws Exception {
        // SZ bank, STAR, HK, US, ETF and index: the header names the stock, the tabs are its kind's.
        assertShows("SZ000001", "Ping An Bank", "讨论", "资金", "简况", "财务", "研报");
        assertShows("SH688981", "SMIC", "讨论", "简况");
        assertShows("00700", "Tencent", "讨论", "资金", "简况", "财务");
        assertShows("AAPL", "Apple", "讨论", "简况", "财务");
        assertShows("SH510300", "CSI 300 ETF", "讨论", "公告");
        assertShows("SH000001", "上证指数", "讨论", "异动", "相关ETF");
    }

    @Test
    public void theHeaderShowsThePriceAndAnIconOpensItsScreen() throws Exception {
        // Each call opens a new page and appends it to opened, so opened.get(0) below is this
        // first page and opened.get(1) is the second.
        assertHeaderOpens("SH600519", "1688.00", "+20.84  +1.25%", "备注", StockRemarkActivity.class);
        assertHeaderOpens("00700", "372.20", "+8.40  +2.31%", "窝轮", WarrantTableActivity.class);
        // An HK stock without its higher quote level gets the order book's offer bar, an A share none.
        assertEquals(View.GONE, opened.get(0).get().findViewById(R.id.pankou_ad_bar).getVisibility());
        assertEquals(View.VISIBLE, opened.get(1).get().findViewById(R.id.pankou_ad_bar).getVisibility());
    }

    @Test
    public void aLongPressOnTheKlineShowsItsInfo() throws Exception {
        StockDetailActivity activity = open("SH600519", null);
        // The chart fragment and its indicator fragment exist only after the page has built them,
        // so both are waited on; find also searches the nested child managers.
        assertTrue(Wait.until(() -> find(activity.getSupportFragmentManager(), QuoteChartFragment.class) != null
                && find(activity.getSupportFragmentManager(), QuoteChartFragment.class).getIndicatorSelectFragment() != null));
        IndicatorSelectFragment chart = find(activity.getSupportFragmentManager(), QuoteChartFragment.class).getIndicatorSelectFragment();
        // Switches the chart to the day period and waits until the K-line view has data, since the
        // long press needs data to show.
        chart.changePeriod("day");
        assertTrue(Wait.until(() -> chart.klineChartView != null && chart.klineChartView.hasData()));

        View events = chart.eventView;
        // Sends a single ACTION_DOWN at the event view's centre with no ACTION_UP. Advancing the
        // main looper 100 ms past ViewConfiguration's long-press timeout lets a callback posted on
        // that delay run.
        events.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, events.getWidth() / 2f, events.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The info panel lives in the parent fragment's view, not in the indicator fragment's own.
        ViewGroup info = chart.getParentFragment().getView().findViewById(R.id.quote_chart_kline_info);
        assertTrue(Wait.until(() -> info.getVisibility() == View.VISIBLE && info.getChildAt(0) instanceof ChartKlineInfoNormalView
                && ((TextView) info.findViewById(R.id.current_kline_open)).length() > 0));
    }

    @Test
    public void theChangesTabListsItsRows() throws Exception {
        StockDetailActivity activity = open("SH000001", "异动");
        assertTrue(Wait.until(() -> F10PageFragmentTest.texts(activity.getWindow().getDecorView()).contains("半导体快速上涨")));
        // With the trading days known, the calendar opens to pick another day.
        View calendar = activity.findViewById(R.id.ll_calendar);
        assertTrue(Wait.until(calendar::isEnabled));
        calendar.performClick();
        // The calendar opens as a popup window, which the shadow application records as its latest
        // one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aStarStockGetsTheStarF10() throws Exception {
        StockDetailActivity activity = open("SH688981", "简况");
        // Passes once the pager has an adapter and a KcbF10Fragment exists anywhere in the
        // fragment tree.
        assertTrue(Wait.until(() -> {
            ViewPager pager = activity.findViewById(R.id.tap_view_pager);
            return pager != null && pager.getAdapter() != null
                    && find(activity.getSupportFragmentManager(), KcbF10Fragment.class) != null;
        }));
    }

    @Test
    public void anAShareShowsItsBidLevelsWithoutAPaidLevel() throws Exception {
        StockDetailActivity page = open("SH600519", null);
        assertTrue(Wait.until(() -> {
            // The book is looked up again on each check since it may not exist yet. The count must
            // be above six before row 6 is read, and that row must carry a price.
            ListView book = page.findViewById(R.id.lv_level2);
            ListAdapter rows = book == null ? null : book.getAdapter();
            return rows != null && rows.getCount() > 6 && ((StockTradePankou.VerticalPankouItem) rows.getItem(6)).price != null;
        }));
    }

    @Test
    public void theBigEventsRowOpensTheEvents() throws Exception {
        StockDetailActivity page = open("SH600519", null);
        View row = page.findViewById(R.id.stock_header_big_event);
        TextView count = row.findViewById(R.id.tv_detail_context);
        assertTrue(Wait.until(() -> row.getVisibility() == View.VISIBLE && "2条".contentEquals(count.getText())));
        row.performClick();
        // The row's click must show a StockBigEventDialog, checked by the type of the latest
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof StockBigEventDialog);
    }

    @Test
    public void aUsStocksFinanceTabShowsItsOwnBusinessAndRegions() throws Exception {
        StockDetailActivity apple = open("AAPL", "财务");
        // Texts are matched exactly, including the two spaces between a segment's name and its
        // share.
        assertTrue(Wait.until(() -> F10PageFragmentTest.texts(apple.getWindow().getDecorView()).contains("iPhone  51.00%")));
        // findText returns the TextView labelled 按地区 itself, and the click goes to it to switch
        // the breakdown.
        findText(apple.getWindow().getDecorView(), "按地区").performClick();
        assertTrue(Wait.until(() -> F10PageFragmentTest.texts(apple.getWindow().getDecorView()).contains("Americas  43.00%")));
    }

    /**
     * Shared by the header test for both symbols. It waits for the icon's title, then for the
     * exact price and change texts, then follows the first header icon's detail list to the row
     * with that title, and checks which activity that row starts.
     */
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
        assertTrue(Wait.until(() -> iconRow(icons, icon) != null));
        iconRow(icons, icon).performClick();
        // shadowOf(activity) records the activities this page started, so the next one is the
        // target of the row just clicked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anUnknownSymbolShowsTheErrorWithoutTabs() throws Exception {
        // The predicate ignores the texts it is given and ends the wait once the network-error
        // toast has been shown.
        List<String> shown = openUntil("SH999999", texts -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.net_error)));
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.net_error)));
        // The discussion tab's title must be absent, showing the tabs were never built for the
        // unknown symbol.
        assertFalse(shown.toString(), shown.contains("讨论"));
    }

    @Test
    public void theDiscussionListsOnlyTheStocksPosts() throws Exception {
        List<String> shown = openUntil("SZ000001", texts -> texts.contains("Bank dividends"));
        assertTrue(shown.toString(), shown.contains("Bank dividends"));
        assertFalse(shown.toString(), shown.contains("Moutai margins"));
    }

    @Test
    public void theChartShowsThePankouAndOpensTheMinuteMenu() throws Exception {
        // The loaded quote reaches the chart: the order book shows beside the intraday chart.
        List<String> shown = openUntil("SH600519", texts -> texts.contains("卖1") && texts.contains("买1"));
        assertTrue(shown.toString(), shown.contains("卖1") && shown.contains("买1"));
        // opened.get(0) is the page that openUntil just opened. The click goes to the label's
        // parent view rather than to the label itself.
        android.view.View minute = findText(opened.get(0).get().getWindow().getDecorView(), "分钟");
        ((android.view.View) minute.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        // The menu's texts come from its content view through the same flattening helper used for
        // pages.
        assertTrue(F10PageFragmentTest.texts(menu.getContentView()).containsAll(Arrays.asList("1分", "5分", "60分")));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one exactly, or null
     * when none matches. contentEquals compares the CharSequence without building a String.
     */
    private static android.view.View findText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSubscriptionReceivesPushedQuotes() throws Exception {
        MessageService service = Robolectric.setupService(MessageService.class);
        PushController updater = new PushController(new StockQuoteSubscriber(2000L));
        // The connection and the subscription are both bound before start is called.
        updater.bindConnection(service);
        updater.bindSubscription(new StockSubscription("SH600519", 11));
        PushedQuotes pushed = new PushedQuotes();
        // Registered before start, so no quote event posted during start is missed.
        EventBus.getDefault().register(pushed);
        // The finally block stops the updater, unregisters the collector and destroys the service
        // even if the wait throws, so none of them outlives the test.
        try {
            updater.start();
            // Both lists must fill: at least two pushed quotes and at least one HTTP-polled quote.
            Wait.until(() -> pushed.quotes.size() >= 2 && !pushed.polled.isEmpty());
        } finally {
            updater.stop();
            EventBus.getDefault().unregister(pushed);
            service.onDestroy();
        }
        // The first push is the seeded quote's, the next one a tick away from it.
        assertTrue(String.valueOf(pushed.quotes.size()), pushed.quotes.size() >= 2);
        assertEquals("SH600519", pushed.quotes.get(0).quote.symbol);
        assertEquals(1688.0, pushed.quotes.get(0).quote.current, 0.2);
        assertEquals(1667.16, pushed.quotes.get(0).quote.lastClose, 0.001);
        // The start's HTTP poll carries the seeded change, as the stock page's own quote does.
        assertEquals(20.84, pushed.polled.get(0).quote.change, 0.001);
    }

    /** Collects the quotes that come through the push channel, and apart from them those polled over HTTP. */
    public static class PushedQuotes {
        /**
         * Quote events that came through the push channel, in arrival order.
         */
        final List<QuoteUpdateEvent> quotes = new ArrayList<>();
        /**
         * Quote events whose fromHttp flag is set.
         */
        final List<QuoteUpdateEvent> polled = new ArrayList<>();

        /**
         * EventBus calls this for every QuoteUpdateEvent posted while the collector is registered,
         * and the event's fromHttp flag decides which list it joins.
         */
        @Subscribe
        public void onQuote(QuoteUpdateEvent event) {
            (event.fromHttp ? polled : quotes).add(event);
        }
    }

    /**
     * Waits until the name and every tab title show, then asserts the same. A wait that ran out
     * then fails with the symbol and the shown texts in its message.
     */
    private void assertShows(String symbol, String name, String... tabs) throws Exception {
        List<String> shown = openUntil(symbol, texts -> texts.contains(name) && texts.containsAll(Arrays.asList(tabs)));
        assertTrue(symbol + " " + shown, shown.contains(name) && shown.containsAll(Arrays.asList(tabs)));
    }

    /**
     * Opens the page, waits on the predicate over the window's flattened texts, and returns a
     * fresh snapshot. The wait's result is not checked here, so callers assert on what is
     * returned.
     */
    private List<String> openUntil(String symbol, Predicate<List<String>> done) throws Exception {
        StockDetailActivity activity = open(symbol, null);
        Wait.until(() -> done.test(F10PageFragmentTest.texts(activity.getWindow().getDecorView())));
        return F10PageFragmentTest.texts(activity.getWindow().getDecorView());
    }

    private StockDetailActivity open(String symbol, String tab) {
        Application app = RuntimeEnvironment.getApplication();
        // Each page gets a fresh MessageService, and binding to that component hands the page this
        // service's binder through the shadow application.
        MessageService service = Robolectric.setupService(MessageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.onBind(new Intent(app, MessageService.class)));
        // A null tab still puts the extra into the intent, with a null value.
        Intent intent = new Intent(app, StockDetailActivity.class).putExtra("extra_string_symbol", symbol).putExtra("extra_tab_name", tab);
        // Robolectric's setup drives the page through create, start, resume and visible before it
        // is returned.
        ActivityController<StockDetailActivity> controller = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The icon list's row of that title, or null. */
    private static View iconRow(ListView icons, String title) {
        // The adapter check sits in the loop condition, so a list with no adapter yields null.
        // Each row is built with no recycled view and is not attached to the list, so a click on
        // it reaches the row's own listener and not the ListView's item listener.
        for (int i = 0; icons.getAdapter() != null && i < icons.getAdapter().getCount(); i++) {
            View row = icons.getAdapter().getView(i, null, icons);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Depth first over the manager's fragments: a match at one level wins before that fragment's
     * children are searched, and children are searched only for fragments that are added.
     */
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
