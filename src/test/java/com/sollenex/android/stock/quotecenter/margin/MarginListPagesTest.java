/*
 * Walks the margin centre's screens the way a user would. The centre's personal card opens its
 * full list, whose sell header re-sorts the rows. The industry tab's row opens that industry's
 * stocks, and a stock row there opens SingleStockMarginActivity. The search's result opens the
 * same page. Each next screen is built by open from the intent that a tap started, so every step
 * runs with the extras the previous screen put in. page reaches a pager tab's fragment view,
 * symbols reads a list's symbols from its adapter, and tapUntilOpened repeats a tap until an
 * activity start is recorded.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The margin centre's lists: ranked by the stand-in as the header asks, a category's row opening
 * its stocks, and the search opening one stock's margin page.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginListPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void theCentresStockCardRanksByBuyingAndItsTitleOpensTheFullListWhereAHeaderTapReversesIt() throws Exception {
        Activity centre = open(new Intent(app, QuoteCenterMarginTradingActivity.class));
        RecyclerView card = centre.findViewById(R.id.margin_trading_personal_container).findViewById(R.id.listview);
        // Waits for exactly five rows, the card's full size, before its order is compared.
        Wait.until(() -> card.getAdapter() != null && card.getAdapter().getItemCount() == 5);
        assertEquals(5, card.getAdapter().getItemCount());
        assertEquals("[SH600519, SH688981, SH600036, SZ000001, SH688111]", symbols(card).toString());

        // The title row's tap starts the full list, and its MarginTradingType extra tells that
        // list which ranking it shows.
        Intent next = tapUntilOpened(centre.findViewById(R.id.margin_trading_personal_container).findViewById(R.id.rl_title));
        assertEquals("MarginTradingPersonal", next.getStringExtra("MarginTradingType"));
        Activity list = open(next);
        // page(list, 0) is null until the first tab's fragment has created its view, and symbols
        // is empty until the adapter has entries, so the wait checks both.
        Wait.until(() -> page(list, 0) != null && !symbols(page(list, 0).findViewById(R.id.listview)).isEmpty());
        RecyclerView page = page(list, 0).findViewById(R.id.listview);
        assertEquals("SH600519", symbols(page).get(0));
        // The sell header's tap reorders the same RecyclerView. SH600519 moves from first to last
        // and all six symbols stay, so the whole order is compared.
        page(list, 0).findViewById(R.id.tv_stock_sell).performClick();
        Wait.until(() -> symbols(page).toString().equals("[SZ000002, SH688111, SZ000001, SH600036, SH688981, SH600519]"));
        assertEquals("[SZ000002, SH688111, SZ000001, SH600036, SH688981, SH600519]", symbols(page).toString());
    }

    @Test
    public void anIndustrysRowOpensItsStocksOnThePickedFigure() throws Exception {
        // A MarginTradingPosition of 2 selects the third tab, which the getCurrentItem check below
        // confirms.
        Activity industries = open(new Intent(app, MarginStockDataDetailListActivity.class)
                .putExtra("MarginTradingType", "MarginTradingIndustry").putExtra("MarginTradingPosition", 2));
        ViewPager pager = industries.findViewById(R.id.tp_view_pager);
        // The wait asks for the view holder at position 1 because the asserts and the tap below
        // read that row's views.
        Wait.until(() -> page(industries, 2) != null
                && ((RecyclerView) page(industries, 2).findViewById(R.id.listview)).findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, pager.getCurrentItem());
        RecyclerView page = page(industries, 2).findViewById(R.id.listview);
        // by balance, largest first: 食品饮料, 银行, 房地产
        assertEquals("银行", ((TextView) page.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_stock_name)).getText().toString());
        // The tapped industry row passes its code on in the next screen's extras, which the next
        // two asserts read.
        Intent next = tapUntilOpened(page.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("MarginTradingBank", next.getStringExtra("MarginTradingType"));
        assertEquals("S1101", next.getStringExtra("MarginTradingBankIndCode"));

        Activity banks = open(next);
        // The wait requires both the adapter's two entries and a bound view holder at row 0, since
        // the tap at the end needs that row's view.
        Wait.until(() -> page(banks, 0) != null && symbols(page(banks, 0).findViewById(R.id.listview)).size() == 2
                && ((RecyclerView) page(banks, 0).findViewById(R.id.listview)).findViewHolderForAdapterPosition(0) != null);
        // The screen's title sits in the support action bar's custom view and is built from the
        // industry's name.
        assertEquals("银行-成分股", ((TextView) ((android.support.v7.app.AppCompatActivity) banks).getSupportActionBar().getCustomView()).getText().toString());
        RecyclerView stocks = page(banks, 0).findViewById(R.id.listview);
        assertEquals("[SH600036, SZ000001]", symbols(stocks).toString());
        // a stock's row opens its margin page
        assertEquals(SingleStockMarginActivity.class.getName(), tapUntilOpened(stocks.findViewHolderForAdapterPosition(0).itemView).getComponent().getClassName());
    }

    @Test
    public void theSearchFindsAStockAndOpensItsMarginPage() throws Exception {
        Activity search = open(new Intent(app, MarginTradingSearchActivity.class));
        ((EditText) search.findViewById(R.id.search_edit)).setText("bank");
        ListView list = search.findViewById(R.id.qc_list);
        Wait.until(() -> list.getAdapter().getCount() != 0);
        assertEquals(2, list.getAdapter().getCount());
        // Clicks the second result. The null view is allowed because performItemClick hands it to
        // the item listener as given, and the started intent's stock must be that row's.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleStockMarginActivity.class.getName(), next.getComponent().getClassName());
        StockQuote stock = next.getParcelableExtra("extra_stock");
        assertEquals("SH600036", stock.symbol);
    }

    /**
     * Returns the view of the fragment the pager adapter gives for a position, or null while that
     * fragment has not created its view, which the waits rely on.
     */
    private static android.view.View page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.tp_view_pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Reads the symbols from the adapter's entries rather than from rendered rows, so rows off
     * screen count too. A missing adapter or null entries give an empty list, which the waits
     * treat as not loaded.
     */
    private static List<String> symbols(RecyclerView list) {
        List<String> out = new ArrayList<>();
        MarginTradingAdapter adapter = (MarginTradingAdapter) list.getAdapter();
        if (adapter == null || adapter.getEntries() == null) {
            return out; // not loaded yet
        }
        for (Object entry : adapter.getEntries()) {
            out.add(((com.sollenex.android.stock.model.MarginListData.DataEntry) entry).getSymbol());
        }
        return out;
    }

    /**
     * Taps until a screen opens: the margin lists ignore a tap that comes within half a second of
     * the last one, wherever that was, so a tap is tried again once that time has passed.
     */
    private Intent tapUntilOpened(View view) throws InterruptedException {
        // A one-element array lets the lambda update the last tap time, since a lambda can only
        // capture effectively final locals.
        long[] tapped = {0};
        assertTrue(Wait.until(() -> {
            // The 600 ms gap clears the half second in which the lists ignore a repeat tap. The
            // first check always taps, because the time since 0 is far over 600.
            if (System.currentTimeMillis() - tapped[0] > 600) {
                view.performClick();
                tapped[0] = System.currentTimeMillis();
            }
            // peek leaves the recorded intent in place, so getNextStartedActivity below can still
            // take it and return it.
            return shadowOf(app).peekNextStartedActivity() != null;
        }));
        return shadowOf(app).getNextStartedActivity();
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity class is read from the intent's component, so one helper opens whatever
        // screen a tap started. asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
