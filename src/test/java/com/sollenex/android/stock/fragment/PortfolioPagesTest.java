/*
 * Robolectric tests of the portfolio tab's fund and capital-flow child pages, and of
 * PortfolioListFragment2 for a given list type. openTab builds MainActivity on the portfolio tab,
 * and openPage hosts any fragment in SingleFragmentActivity. Both record their controllers so
 * tearDown can shut every activity down before signing out. The texts helper lays a view tree out
 * at phone size and gathers the text of each visible TextView depth first. That lets the tests
 * check what a user sees, and in what order. A preference written by collapsing a fund kind is set
 * back within the same test.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.base.preferences.AppPreferences;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portfolio tab's fund and capital-flow pages, and the lists of one kind of portfolio. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioPagesTest {

    /**
     * Every activity a test builds, so tearDown can take each one through pause, stop and destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        // All activities are shut down before AppStart resets the session.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        AppStart.signOutAndBackToProduction();
    }

    /** The texts of the shown views under the root, laid out on a phone's screen. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // A fragment whose view does not exist yet gives an empty list instead of throwing, so
        // wait conditions can poll it early.
        if (root == null) {
            return texts;
        }
        // Exact specs force the full 1080 by 1920 size whatever the views request, so lists bind
        // as many rows as fit on that screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree: nothing below it is collected, not
        // even a visible child.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons and checkboxes, are collected too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private PortfolioFragment openTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_tab", MainActivity.TAB_PORTFOLIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        controllers.add(controller);
        // Idling the main looper runs the posted work, including fragment transactions, so the tab
        // fragment can be found below.
        shadowOf(Looper.getMainLooper()).idle();
        // The tab fragment is registered under the tab constant as its tag.
        return (PortfolioFragment) controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_PORTFOLIO);
    }

    private <T extends Fragment> T openPage(Class<T> type, Bundle args) {
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), type, args)).setup().visible();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        // type.cast returns null when the container is empty and throws ClassCastException when it
        // holds another fragment type.
        return type.cast(controller.get().getSupportFragmentManager().findFragmentById(R.id.shared_single_fragment_container));
    }

    @Test
    public void theFundTabListsTheStandInsFundsByKindAndOpensAKindsList() throws Exception {
        PortfolioFragment tab = openTab();
        // The tab is ready once its group tab labels, which include the text checked here, have
        // been rendered.
        Wait.until(Duration.ofMillis(100), () -> texts(tab.getView()).contains("全部"));
        tab.getView().findViewById(R.id.portfolio_fund_tab).performClick();
        // Clicking the fund tab adds the fund page under the tag looked up here.
        Fragment page = tab.getChildFragmentManager().findFragmentByTag("portfolio_funds");
        assertTrue(page instanceof FundTypeFragment);
        Wait.until(Duration.ofMillis(100), () -> texts(page.getView()).contains("沪深300ETF"));
        List<String> shown = texts(page.getView());
        // The parent kind 1's kinds, each with its own funds; only the first starts expanded.
        assertTrue(shown.containsAll(java.util.Arrays.asList("股票型", "沪深300ETF", "创业板ETF", "债券型")));
        assertFalse(shown.contains("国债ETF"));
        assertFalse(shown.contains("美股指数"));

        // Collapsing a kind hides its funds and is kept for the next visit.
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // Child 0 is the first kind's header row; clicking it toggles that kind between expanded
        // and collapsed.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(page.getView()).contains("沪深300ETF"));
        // The key is the fund tab title with 4 appended, at position 0 for the first kind. Reading
        // it with a default of true shows that the collapse wrote false.
        String key = AppPreferences.formatPagePosKey(RuntimeEnvironment.getApplication().getString(R.string.quote_center_tab_title_fund) + 4, 0);
        assertFalse(AppPreferences.getBoolean(key, true));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reading with a default of false shows that expanding wrote true, not just removed the
        // key.
        assertTrue(AppPreferences.getBoolean(key, false));

        // A kind's "more" opens that kind's funds.
        list.getChildAt(0).findViewById(R.id.show_more).performClick();
        // Robolectric only records the started intent, so the test builds the next activity from
        // it by hand.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SingleFragmentActivity> fundPage = Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().visible();
        controllers.add(fundPage);
        Fragment funds = fundPage.get().getSupportFragmentManager().findFragmentById(R.id.shared_single_fragment_container);
        assertTrue(funds instanceof FundPortfolioFragment);
        Wait.until(Duration.ofMillis(100), () -> texts(funds.getView()).contains("证券ETF"));
        shown = texts(funds.getView());
        // The kind's full list holds the two funds seen on the previous page plus a third, and it
        // still leaves out a fund of another kind.
        assertTrue(shown.containsAll(java.util.Arrays.asList("沪深300ETF", "创业板ETF", "证券ETF")));
        assertFalse(shown.contains("国债ETF"));
    }

    @Test
    public void theCapitalTabShowsTheUsersStocksFlowsSortedByTheDaysInflow() throws Exception {
        PortfolioFragment tab = openTab();
        Wait.until(Duration.ofMillis(100), () -> texts(tab.getView()).contains("全部"));
        tab.getView().findViewById(R.id.portfolio_capital_tab).performClick();
        Fragment page = tab.getChildFragmentManager().findFragmentByTag("portfolio_capital");
        assertTrue(page instanceof PortfolioStockFragment);
        // Keeps only the four stock names so their row order can be compared apart from the values
        // beside them.
        Wait.until(Duration.ofMillis(100), () -> texts(page.getView()).contains("Apple"));
        List<String> names = new ArrayList<>();
        for (String text : texts(page.getView())) {
            if (text.equals("Kweichow Moutai") || text.equals("Ping An Bank") || text.equals("Tencent") || text.equals("Apple")) {
                names.add(text);
            }
        }
        // The default sort: the day's net inflow, largest first.
        assertEquals(java.util.Arrays.asList("Kweichow Moutai", "Tencent", "Ping An Bank", "Apple"), names);
        // Flow amounts are shown in a formatted text with a unit, and no shown text is a bare
        // 0.00.
        assertTrue(texts(page.getView()).contains("3.52亿"));
        assertFalse(texts(page.getView()).contains("0.00"));

        // Back on a group, its list shows again.
        tab.getView().<ViewGroup>findViewById(R.id.portfolio_group_tabs).getChildAt(0).performClick();
        // Picking a group hides the capital page instead of removing it, so the same fragment
        // object reports itself as hidden.
        assertTrue(page.isHidden());
    }

    @Test
    public void aRepurchaseListPutsShenzhenFirstEachSortedByTheNamesNumber() throws Exception {
        Bundle args = new Bundle();
        // TITLE, TYPE and ORDER are the argument keys this page reads; here they ask for the
        // repurchase list in descending order.
        args.putString("TITLE", "回购");
        args.putString("TYPE", "repurchase");
        args.putString("ORDER", "desc");
        PortfolioListFragment2 page = openPage(PortfolioListFragment2.class, args);
        Wait.until(Duration.ofMillis(100), () -> texts(page.getView()).contains("GC001"));
        List<String> rows = new ArrayList<>();
        // Keeps the two section titles and the rows whose code starts with R- or GC, dropping
        // every other column's text.
        for (String text : texts(page.getView())) {
            if (text.startsWith("R-") || text.startsWith("GC") || text.equals(page.getString(R.string.buy_back_shen_min))
                    || text.equals(page.getString(R.string.buy_back_hu_min))) {
                rows.add(text);
            }
        }
        // Shenzhen's rows under their title first, then Shanghai's.
        assertEquals(java.util.Arrays.asList(page.getString(R.string.buy_back_shen_min), "R-001",
                page.getString(R.string.buy_back_hu_min), "GC001"), rows);
        // The page's header view is gone for this list type.
        assertEquals(View.GONE, page.getView().findViewById(R.id.header).getVisibility());

        Bundle other = new Bundle();
        other.putString("TITLE", "专区");
        other.putString("TYPE", "dj");
        // A second page of type dj with no ORDER shows its own stocks and none of the repurchase
        // rows.
        PortfolioListFragment2 dj = openPage(PortfolioListFragment2.class, other);
        Wait.until(Duration.ofMillis(100), () -> texts(dj.getView()).contains("Ping An Insurance"));
        List<String> shown = texts(dj.getView());
        assertTrue(shown.contains("China Merchants Bank"));
        assertFalse(shown.contains("GC001"));
    }
}
