/*
 * Robolectric tests of the market tab's quote center and the pages it opens: per-market top lists,
 * the all-lists pager, the sortable full list, and the plate, hot-stock, bond and OC lists. Each
 * test starts the app against BackendStandIn and builds an activity. It waits until the expected
 * symbols or names appear, lays the window out at 1080 by 1920 and compares the visible texts,
 * often in order. quoteCenter walks from the market tab through two levels of child fragment
 * managers to find one market's page. listed and symbols filter the collected texts down to codes.
 * Tests that change the stored open state of bond groups click it back before they end.
 */
package com.sollenex.android.stock.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.StockAllTopListActivity;
import com.sollenex.android.stock.StockRankMoreTableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market tab's top lists, hot stocks and rank tables, loaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterTopListsTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void marketTabShowsTheQuoteCenterWithTheStandInsTopLists() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("extra_tab", MainActivity.TAB_MARKET);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The lookup is repeated on each poll because the market page and its cached rise list are
        // created asynchronously; the condition holds once a seeded symbol has been rendered.
        Wait.until(() -> quoteCenter(activity, "CN") != null && quoteCenter(activity, "CN").getFragmentCache().get("rise") != null
                && texts(quoteCenter(activity, "CN").getFragmentCache().get("rise").getView()).contains("SH601318"));
        QuoteCenterFragment center = quoteCenter(activity, "CN");
        // the market's index quotes head the page, then its top lists by the saved setting
        assertTrue(texts(center.getView()).containsAll(Arrays.asList("沪深榜单", "3348.60", "涨幅榜", "跌幅榜", "换手率", "成交额")));
        // the rising list: the seeded A-shares by their quotes' change, highest first
        assertEquals(Arrays.asList("名称", "最新价", "涨跌幅", "Kweichow Moutai", "SH600519", "1688.00", "+1.25%", "China Merchants Bank",
                "SH600036", "35.12", "+0.63%", "Ping An Insurance", "SH601318", "44.30", "+0.41%"), texts(center.getFragmentCache().get("rise").getView()).subList(0, 15));
        // "查看更多" opens all the market's lists on this one
        RecyclerView rise = center.getFragmentCache().get("rise").getView().findViewById(R.id.recycler_view);
        // The last adapter item is the row that opens all lists. Scrolling to it and laying out
        // makes it a child that can be clicked.
        rise.scrollToPosition(rise.getAdapter().getItemCount() - 1);
        layout(activity);
        rise.getChildAt(rise.getChildCount() - 1).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockAllTopListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("CN", all.getStringExtra("KEY_MARKET"));
        // The all-lists page is told to start at position 0 of the same type list the center uses.
        assertEquals(0, all.getIntExtra("KEY_CURRENT_INDEX", -1));
        assertEquals(center.getTypeList(), all.getStringArrayListExtra("KEY_TYPE_ARRAY"));
    }

    @Test
    public void marketPagesListEachStockOnceAfterPagingAwayAndBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("extra_tab", MainActivity.TAB_MARKET);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Wait.until(() -> quoteCenter(activity, "CN") != null);
        ViewPager markets = activity.findViewById(R.id.quotes_center_pager);
        // Going to pages 1 and 2 creates the HK and US market pages and loads their lists.
        markets.setCurrentItem(1);
        Wait.until(() -> listed(activity, "HK", "fall").contains("00700"));
        markets.setCurrentItem(2);
        Wait.until(() -> listed(activity, "US", "rise").contains("AAPL"));
        // The list views are kept so that, after paging away and back, their identity can be
        // compared.
        View hkFall = quoteCenter(activity, "HK").getFragmentCache().get("fall").getView();
        View usRise = quoteCenter(activity, "US").getFragmentCache().get("rise").getView();
        // 科创板 leaves both pages outside the pager's window; back on 港股, both come again
        markets.setCurrentItem(4, false);
        markets.setCurrentItem(1, false);
        Wait.until(() -> listed(activity, "HK", "fall").contains("00700") && listed(activity, "US", "rise").contains("AAPL"));
        // a rebuilt page would load its lists again, and they add what they load to their rows
        assertSame(hkFall, quoteCenter(activity, "HK").getFragmentCache().get("fall").getView());
        assertSame(usRise, quoteCenter(activity, "US").getFragmentCache().get("rise").getView());
        for (List<String> listed : Arrays.asList(listed(activity, "HK", "fall"), listed(activity, "US", "rise"))) {
            // A set of the symbols is as large as the list only when no symbol repeats; on failure
            // the message prints the list.
            assertEquals(listed.toString(), new java.util.HashSet<>(listed).size(), listed.size());
        }
    }

    /** The symbols that a market page's top list shows. */
    private static List<String> listed(MainActivity activity, String market, String list) {
        QuoteCenterFragment center = quoteCenter(activity, market);
        // Returns an empty list, not null, while the page, its list fragment or that fragment's
        // view is missing, so waits can poll early.
        if (center == null || center.getFragmentCache().get(list) == null || center.getFragmentCache().get(list).getView() == null) {
            return new ArrayList<>();
        }
        List<String> out = new ArrayList<>();
        for (String text : texts(center.getFragmentCache().get(list).getView().findViewById(R.id.recycler_view))) {
            // Keeps texts that are exactly five digits, such as 00700, or only capital letters,
            // such as AAPL.
            if (text.matches("\\d{5}|[A-Z]+")) {
                out.add(text);
            }
        }
        return out;
    }

    @Test
    public void fullTopListSortsByTheTappedColumn() throws Exception {
        Bundle args = new Bundle();
        args.putString("KEY_MARKET", "CN");
        args.putString("KEY_TYPE", "fall");
        // KEY_MARKET and KEY_TYPE pick the market and the list to load.
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), StockTopListFragment.class, args)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.table_rows);
        // Waits for rows to load, then lays out so they become children that symbols can read.
        Wait.until(() -> rows.getAdapter().getItemCount() > 0);
        layout(activity);
        // the falling list: every A-share of the list, lowest change first
        assertEquals(Arrays.asList("SZ000002", "SZ000001", "SH601318", "SH600036", "SH600519"), symbols(rows));
        // a tap on the P/E header asks for that column, highest first
        View header = activity.findViewById(R.id.header_layout);
        ((ViewGroup) header).getChildAt(2).performClick();
        // The last row changes once the reordered data arrives, which signals that the sorted load
        // is done.
        Wait.until(() -> !symbols(rows).get(4).equals("SH600519"));
        layout(activity);
        assertEquals(Arrays.asList("SH600519", "SZ000002", "SH601318", "SH600036", "SZ000001"), symbols(rows));
    }

    @Test
    public void allTopListsOpenOnTheChosenList() throws Exception {
        // KEY_CURRENT_INDEX 1 with the types rise and ah opens on the ah page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockAllTopListActivity.class)
                .putExtra("KEY_MARKET", "HK").putExtra("KEY_CURRENT_INDEX", 1)
                .putStringArrayListExtra("KEY_TYPE_ARRAY", new ArrayList<>(Arrays.asList("rise", "ah")));
        Activity activity = Robolectric.buildActivity(StockAllTopListActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("港股榜单", ((TextView) activity.findViewById(R.id.action_title)).getText().toString());
        // the A/H page: pairs by premium, highest first
        Wait.until(() -> texts(activity.getWindow().getDecorView()).contains("Northern Rail Works H"));
        layout(activity);
        List<String> shown = texts(activity.getWindow().getDecorView());
        // Indexes in the collected texts follow row order, so comparing them checks the premium
        // order.
        assertTrue(shown.indexOf("Northern Rail Works H") < shown.indexOf("East Coast Bank H"));
        assertTrue(shown.indexOf("East Coast Bank H") < shown.indexOf("Harbor Energy H"));

        // the premium title reverses the order, and once more back to highest first
        View page = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AhTopListFragment).findFirst().get().getView();
        premiumTitle(page).performClick();
        Wait.until(() -> premiumSortIcon(page) == R.drawable.arrow_up_sort_new);
        premiumTitle(page).performClick();
        Wait.until(() -> premiumSortIcon(page) == R.drawable.arrow_down_sort_new);
        assertEquals(R.drawable.arrow_down_sort_new, premiumSortIcon(page));
    }

    /**
     * The premium title is child 2 of the A/H page's header row.
     */
    private static View premiumTitle(View page) {
        return ((ViewGroup) page.findViewById(R.id.header_layout)).getChildAt(2);
    }

    private static int premiumSortIcon(View page) {
        TextView title = premiumTitle(page).findViewById(R.id.table_item_text);
        // Index 2 of the compound drawables is the right-hand icon; the shadow reports the
        // resource it was made from, which shows the sort direction.
        return shadowOf(title.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void platePageShowsTheIndustryConceptAndAreaPlates() throws Exception {
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), QuotePlateFragment.class)).setup().get();
        View page = activity.findViewById(R.id.head_container);
        Wait.until(() -> texts(page).containsAll(Arrays.asList("银行", "新能源车", "北京板块", "广东板块")));
        List<String> shown = texts(page);
        // The three section titles appear in this order among the collected texts.
        assertTrue(shown.indexOf("行业板块") < shown.indexOf("概念板块"));
        assertTrue(shown.indexOf("概念板块") < shown.indexOf("地区板块"));
        assertTrue(shown.containsAll(Arrays.asList("银行", "新能源车", "广东板块")));
    }

    @Test
    public void hotRankTableListsTheHourlyHotStocks() throws Exception {
        Activity activity = Robolectric.buildActivity(StockRankMoreTableActivity.class,
                StockRankMoreTableActivity.newIntent(RuntimeEnvironment.getApplication(), 1, "hot")).setup().get();
        RecyclerView rows = activity.findViewById(R.id.table_rows);
        Wait.until(() -> rows.getAdapter().getItemCount() > 0);
        // The table holds exactly three rows.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void hotStocksShowTheHourlyListByHeatAndCollapseTheOthers() throws Exception {
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), HotStockFragment.class)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        Wait.until(() -> texts(rows).contains("SZ000002"));
        layout(activity);
        List<String> shown = texts(rows);
        // the hour's list by heat, its header row first; the day's list and the zone start collapsed
        assertEquals(Arrays.asList("1小时最热", "名称", "Change %", "趋势", "Kweichow Moutai", "SH600519", "+1.25%",
                "Vanke A", "SZ000002", "-1.37%", "Tencent", "00700", "+2.31%", "24小时最热", "星云专区"), shown);
        // opening the zone shows its stocks with price and change
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Wait.until(() -> texts(rows).contains("SH600036"));
        layout(activity);
        assertTrue(texts(rows).containsAll(Arrays.asList("China Merchants Bank", "35.12", "+0.63%")));
    }

    @Test
    public void bondListLoadsEachGroupByItsOwnOrder() throws Exception {
        Bundle args = new Bundle();
        args.putString("listType", "LIST_TYPE_BOND");
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), QuoteCenterListFragment.class, args)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        Wait.until(() -> texts(rows).contains("GC001"));
        layout(activity);
        // only the first group (reverse repo) is open: its yield and profit, not price and change
        List<String> texts = texts(rows);
        // The first 12 texts are the open group's title, its three column headers and two rows of
        // four values: 1 + 3 + 8.
        assertEquals(Arrays.asList("逆回购", "名称", "年收益率", "收益/十万", "GC001", "SH204001", "2.35%", "64.40",
                "R-001", "SZ131810", "2.41%", "66.00"), texts.subList(0, 12));
        // The remaining groups stay collapsed, so only their titles end the list.
        assertEquals(Arrays.asList("可转债", "国债", "企债"), texts.subList(texts.size() - 3, texts.size()));
    }

    @Test
    public void bondGroupsOpenAsTheUserLeftThem() throws Exception {
        Bundle args = new Bundle();
        args.putString("listType", "LIST_TYPE_BOND");
        Intent intent = SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), QuoteCenterListFragment.class, args);
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        Wait.until(() -> texts(rows).contains("GC001"));
        layout(activity);
        // the user closes reverse repo and opens convertible bonds
        rows.getChildAt(0).performClick();
        groupRow(rows, "可转债").performClick();
        // A new activity built from the same intent reads the stored open state of each group.
        Activity again = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        RecyclerView rowsAgain = again.findViewById(R.id.recycler_view);
        // Layout runs inside the condition so each poll sees freshly bound rows.
        assertTrue(Wait.until(() -> {
            layout(again);
            return texts(rowsAgain).contains("南银转债");
        }));
        assertTrue(!texts(rowsAgain).contains("GC001"));
        // back to the stored defaults for the other tests
        groupRow(rowsAgain, "可转债").performClick();
        rowsAgain.getChildAt(0).performClick();
    }

    private static View groupRow(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        // Fails the test, naming the title, when no rendered row contains it.
        throw new AssertionError(title);
    }

    @Test
    public void ocGroupsMoreOpensItsFullListInItsOrder() throws Exception {
        Bundle args = new Bundle();
        args.putString("listType", "LIST_TYPE_OC");
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), QuoteCenterListFragment.class, args)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        Wait.until(() -> texts(rows).contains("OC430047"));
        layout(activity);
        // The last matching row is kept; if none matches, the click below throws
        // NullPointerException.
        View fallers = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("做市股票跌幅榜")) {
                fallers = rows.getChildAt(i);
            }
        }
        fallers.findViewById(R.id.show_more).performClick();
        // Robolectric records the started intent without launching it, so the list's activity is
        // built from it here.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().get();
        RecyclerView listRows = list.findViewById(R.id.recycler_view);
        Wait.until(() -> texts(listRows).contains("OC430047"));
        layout(list);
        // the fallers' list: lowest change first
        assertEquals(Arrays.asList("艾融软件", "OC830799", "15.60", "-1.80%", "诺思兰德", "OC430047", "7.42", "+3.20%"), texts(listRows));
    }

    private static QuoteCenterFragment quoteCenter(MainActivity activity, String market) {
        // The market tab is found by its tag; its child fragments hold the pager fragments, whose
        // own child managers hold one QuoteCenterFragment per market.
        android.support.v4.app.Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MARKET);
        if (tab == null) {
            return null;
        }
        for (android.support.v4.app.Fragment quotes : tab.getChildFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment page : quotes.getChildFragmentManager().getFragments()) {
                // Only a page that has a view counts, so a page whose view has been destroyed
                // reads as not found.
                if (page instanceof QuoteCenterFragment && market.equals(((QuoteCenterFragment) page).getMarket())
                        && page.getView() != null) {
                    return (QuoteCenterFragment) page;
                }
            }
        }
        return null;
    }

    private static List<String> symbols(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (String text : texts(rows)) {
            // Keeps A-share codes only: SH or SZ followed by six digits.
            if (text.matches("S[HZ]\\d{6}")) {
                out.add(text);
            }
        }
        return out;
    }

    static void layout(Activity activity) {
        // Rows are positioned only during layout, so this runs after each data change and before
        // the window's texts are read.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only TextViews are checked for visibility; a hidden ViewGroup's children are still
        // walked, unlike PortfolioPagesTest.collect.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
