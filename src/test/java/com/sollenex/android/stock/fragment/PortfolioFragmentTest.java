/*
 * These tests open MainActivity on the portfolio tab and keep its controller so that tearDown can
 * pause, stop and destroy it. They then read the group tab labels and the stock names from the
 * child PortfolioListFragment that is not hidden. Data arrives later, so every UI read is polled
 * through Wait. One test calls PortfolioQuoteLoader2.applyRealtimeUpdates directly, with no UI
 * involved. Another clicks the manage button, pins Apple to the top in the editor activity, and
 * hands the editor's result back so that the tab reloads its group.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.PortfolioListView;

import com.sollenex.server.BackendStandIn;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portfolio tab: the user's groups over the chosen group's quotes, or the recommendations. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from this; the signed-in tests call startSignedIn on top of it.
        AppStart.startWithStandIn();
    }

    /**
     * Stays null in any test that never calls openTab, and tearDown then skips the shutdown.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Ends the activity in lifecycle order before the user is signed out.
            controller.pause().stop().destroy();
        }
        AppStart.signOutAndBackToProduction();
    }

    private PortfolioFragment openTab() {
        // The extra_tab value chooses which tab MainActivity shows on open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_tab", MainActivity.TAB_PORTFOLIO);
        // visible() attaches the window, so the views can be measured and laid out.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        MainActivity activity = controller.get();
        // Running the main looper's pending tasks lets the fragment transactions queued during
        // setup finish before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (PortfolioFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_PORTFOLIO);
    }

    /**
     * Returns the first child list fragment that is not hidden, or null when none is attached yet.
     */
    private static PortfolioListFragment shownList(PortfolioFragment tab) {
        for (Fragment child : tab.getChildFragmentManager().getFragments()) {
            if (child instanceof PortfolioListFragment && !child.isHidden()) {
                return (PortfolioListFragment) child;
            }
        }
        return null;
    }

    /** The stock names that the shown list's rows hold. */
    private static List<String> names(PortfolioFragment tab) {
        List<String> names = new ArrayList<>();
        PortfolioListFragment list = shownList(tab);
        // Gives an empty list until a shown list and its view exist, so the size Waits keep
        // polling.
        if (list == null || list.getView() == null) {
            return names;
        }
        View root = list.getView();
        // Exact 1080 by 1920 specs make the rows lay out, so their name views exist to be
        // collected.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        collect(root, names);
        return names;
    }

    private static void collect(View view, List<String> names) {
        // The id is checked before the cast, which assumes that any view with this id is a
        // TextView.
        if (view.getId() == R.id.portfolio_stockName) {
            names.add(((TextView) view).getText().toString());
        }
        // The search also descends below a matched view, so a nested match would be added too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    private static List<String> groupNames(PortfolioFragment tab) {
        // One TextView per group tab, so the list's size equals the number of groups.
        LinearLayout tabs = tab.getView().findViewById(R.id.portfolio_group_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheUsersGroupsAndTheChosenGroupsStocks() throws Exception {
        AppStart.startSignedIn();
        PortfolioFragment tab = openTab();
        // Four stock names come from the first group of a signed-in user.
        Wait.until(Duration.ofMillis(100), () -> names(tab).size() == 4);
        assertEquals(2, groupNames(tab).size());
        assertTrue(names(tab).contains("Kweichow Moutai"));
        assertTrue(names(tab).contains("Apple"));

        LinearLayout tabs = tab.getView().findViewById(R.id.portfolio_group_tabs);
        // Tab 1 is the second group, which shows two stocks, among them Ping An Bank.
        tabs.getChildAt(1).performClick();
        Wait.until(Duration.ofMillis(100), () -> names(tab).size() == 2);
        assertEquals(2, names(tab).size());
        assertTrue(names(tab).contains("Ping An Bank"));
    }

    @Test
    public void anEmptyPortfolioShowsTheRecommendations() throws Exception {
        // A new user: no groups and no stocks.
        PortfolioFragment tab = openTab();
        // For a user with no groups, the shown list hosts its empty content under
        // tag_empty_fragment; the test waits for both the list and that fragment.
        Wait.until(Duration.ofMillis(100), () -> shownList(tab) != null
                && shownList(tab).getChildFragmentManager().findFragmentByTag("tag_empty_fragment") != null);
        // Even with no groups, one tab label is shown.
        assertEquals(1, groupNames(tab).size());
        Fragment empty = shownList(tab).getChildFragmentManager().findFragmentByTag("tag_empty_fragment");
        assertTrue(empty instanceof PortfolioRecommendFragment);
        assertEquals(View.VISIBLE, shownList(tab).getView().findViewById(R.id.fl_empty_container).getVisibility());
        assertTrue(names(tab).isEmpty());
    }

    @Test
    public void aDerivativesUpdateOutsideTheSessionReportsItsMove() {
        StockQuote quote = new StockQuote(new Stock("AAPL260116C00180000"));
        quote.type = 7;
        quote.ppCurrent = 10;
        // Built directly; applyRealtimeUpdates works on the quote list it is given without any UI.
        PortfolioQuoteLoader2 loader = new PortfolioQuoteLoader2();
        // Outside the regular session (2): the extended-hours price moves from 10 to 10.5.
        QuoteUpdate update = new QuoteUpdate();
        update.symbol = quote.symbol;
        update.tradeSession = 1;
        update.current = 10.5;
        update.timestamp = System.currentTimeMillis();
        // The move is the new price minus the previous ppCurrent: 10.5 − 10 = 0.5, and ppCurrent
        // itself becomes 10.5.
        Map<String, Double> moves = loader.applyRealtimeUpdates(Collections.singletonList(quote), Collections.singletonList(update));
        assertEquals(0.5, moves.get(quote.symbol), 1e-9);
        assertEquals(10.5, quote.ppCurrent, 1e-9);

        // An update without a price keeps the price and reports no move.
        update.current = null;
        // With current null, ppCurrent stays at 10.5.
        moves = loader.applyRealtimeUpdates(Collections.singletonList(quote), Collections.singletonList(update));
        // The map must still hold the symbol with 0, since unboxing a missing Double would throw
        // here.
        assertEquals(0, moves.get(quote.symbol), 1e-9);
    }

    @Test
    public void theShownGroupLoadsAgainAfterItsEditorSaved() throws Exception {
        AppStart.startSignedIn();
        PortfolioFragment tab = openTab();
        // Before the edit, Apple is not the first name shown.
        Wait.until(Duration.ofMillis(100), () -> names(tab).size() == 4);
        assertTrue(!"Apple".equals(names(tab).get(0)));
        tab.getView().findViewById(R.id.portfolio_manage).performClick();
        // The manage button starts the editor for a result, so the request is read from
        // getNextStartedActivityForResult.
        Intent open = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<SingleFragmentActivity> editor =
                Robolectric.buildActivity(SingleFragmentActivity.class, open).setup();
        ListView rows = ((PortfolioListView) editor.get().findViewById(R.id.portfolio_list)).getRefreshableView();
        // The test waits until the editor's list has bound Apple's row before clicking that row's
        // pin button.
        assertTrue(Wait.until(() -> PortfolioManagerFragmentTest.row(rows, "Apple") != null));
        PortfolioManagerFragmentTest.row(rows, "Apple").findViewById(R.id.edit_stock_top).performClick();
        editor.get().findViewById(R.id.action_close).performClick();
        // action_close must finish the editor before its result is read.
        assertTrue(Wait.until(() -> editor.get().isFinishing()));

        // Robolectric passes no result from one activity to another, so receiveResult hands the
        // editor's result code and intent to MainActivity.
        shadowOf(controller.get()).receiveResult(open, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        // The tab reloads its group, and Apple is now first.
        assertTrue(Wait.until(Duration.ofMillis(100), () -> !names(tab).isEmpty() && "Apple".equals(names(tab).get(0))));
        // The next test's stand-in starts from the seed's groups again.
        BackendStandIn.start().stop();
    }
}
