/*
 * Exercises the capital-flow presenters and view holders directly, without the fragment. Each
 * presenter gets a data object or the shared items list, a quote and an adapter whose convert does
 * nothing, and the test polls with Wait.until until the load has filled them. Holders are then
 * bound to that data on views inflated from the real layouts under SNB_Theme. The quote's type
 * picks which parts of a holder appear: 11 for the A-share cases, and 30 and 0 for the other two
 * markets.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.stock.fund.longhu.DragonTigerHolder;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.android.stock.view.FundMarginTradingView;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The capital-flow tab's loaders against the stand-in, and the holders' market rules.
 */
@RunWith(RobolectricTestRunner.class)
public class FundPresentersTest {

    /**
     * A theme wrapper, so that the inflated layouts and the tip dialog use SNB_Theme.
     */
    private final Context app = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme);
    /**
     * The list that the list-style presenters fill and the holders read; JUnit builds a new test
     * object for each method, so it starts empty every time.
     */
    private final ArrayList<CapitalFlowData> items = new ArrayList<>();
    /**
     * convert is empty because these tests bind the holders by hand; the adapter is only the
     * target that the presenters receive.
     */
    private final BaseQuickAdapter<CapitalFlowData, BaseViewHolder> adapter = new BaseQuickAdapter<CapitalFlowData, BaseViewHolder>(null) {
        @Override
        protected void convert(BaseViewHolder helper, CapitalFlowData item) {
        }
    };

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private static StockQuote quote(String symbol, int type) {
        StockQuote quote = new StockQuote(new Stock(symbol));
        quote.type = type;
        return quote;
    }

    private FundDirectionHolder holder(StockQuote quote) {
        // Inflated against a FrameLayout parent without attaching, so it gets FrameLayout layout
        // params while the view stays detached.
        View view = LayoutInflater.from(app).inflate(R.layout.stock_detail_fund_tab_view, new FrameLayout(app), false);
        return new FundDirectionHolder(app, view, quote);
    }

    @Test
    public void fundFlowFillsTheHolderOfAnAShare() throws Exception {
        final CapitalFlowData data = new CapitalFlowData();
        StockQuote quote = quote("SH600519", 11);
        // load runs asynchronously, and data.loaded is the flag that the wait polls.
        new FundFlowPresenter(data, quote, adapter).load();
        assertTrue(Wait.until(() -> data.loaded));
        // The loaded response gives seven flow-line points.
        assertEquals(7, data.flowLineItems.size());
        FundDirectionHolder holder = holder(quote);
        holder.update(data);
        // -1 means no value; others are amounts.
        assertEquals("--", ((TextView) holder.itemView.findViewById(R.id.stock_detail_fund_capital_history_sum20)).getText().toString());
        assertEquals("-5200.00万", ((TextView) holder.itemView.findViewById(R.id.stock_detail_fund_capital_history_sum3)).getText().toString());
        // The tendency container shows for type 11, while for type 30 below it is hidden.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.capital_tendercy_container).getVisibility());
        // The tips icon of the distribution title explains the A-share order sizes.
        holder.itemView.findViewById(R.id.capital_distribution_title).findViewById(R.id.iv_tip).performClick();
        // The tip's text is read from the dialog that the icon click opened last.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.fund_dialog_content);
        assertEquals(app.getString(R.string.capital_distribution_tips_hs), tip.getText().toString());
    }

    @Test
    public void analysisAndTendencyFollowTheMarket() {
        CapitalFlowData data = new CapitalFlowData();
        // No load here: the default distribution is enough for update to decide visibility by
        // market.
        data.capitalDistribution = com.sollenex.android.stock.ui.CapitalDataProvider.getDefaultDistribution();
        FundDirectionHolder hk = holder(quote("00700", 30));
        hk.update(data);
        assertEquals(View.VISIBLE, hk.itemView.findViewById(R.id.capital_analysis).getVisibility());
        // For type 30 the analysis view is visible and the tendency container is gone.
        assertEquals(View.GONE, hk.itemView.findViewById(R.id.capital_tendercy_container).getVisibility());
        FundDirectionHolder us = holder(quote("AAPL", 0));
        // Read without calling update, so for type 0 the analysis view is already gone once the
        // holder is built.
        assertEquals(View.GONE, us.itemView.findViewById(R.id.capital_analysis).getVisibility());
    }

    @Test
    public void marginLoadsBehindAHeaderAndEndsOnAShortPage() throws Exception {
        // The adapter holds the same list that the presenter fills, so its notifications refer to
        // these items.
        adapter.setNewData(items);
        new MarginPresenter(items, quote("SH600519", 11), adapter).refresh();
        // Five entries: index 0 is a header with no marginTradingItem, and indexes 1 to 4 are
        // days.
        assertTrue(Wait.until(() -> items.size() == 5));
        assertNull(items.get(0).marginTradingItem);
        assertEquals(31000000.0, items.get(1).marginTradingItem.margin_trading_net_buy_amt, 0);
        // Each day's entry copies its td_date into tradeDate.
        assertEquals(items.get(1).marginTradingItem.td_date, items.get(1).tradeDate);
        View view = LayoutInflater.from(app).inflate(R.layout.item_fund_margin_trading_header, new FrameLayout(app), false);
        new MarginTradingHolder.Header(app, view, quote("SH600519", 11)).bind(items, null, false);
        FundMarginTradingView chart = view.findViewById(R.id.margin_trading_view);
        // The chart draws the days oldest first, the header entry left out.
        assertEquals(4, chart.getDays().size());
        // The order is reversed, so items.get(4) becomes the chart's index 0 and items.get(1) its
        // index 3.
        assertEquals(items.get(4).marginTradingItem, chart.getDays().get(0));
    }

    @Test
    public void winnersListComesByDayWithTheNewestOpen() throws Exception {
        DragonTigerPresenter presenter = new DragonTigerPresenter(items, quote("SH600519", 11), adapter);
        presenter.refresh();
        // Two entries, one for each trading day, and the first day holds two rows.
        assertTrue(Wait.until(() -> items.size() == 2));
        assertEquals(2, items.get(0).dragonTigerList.size());
        View view = LayoutInflater.from(app).inflate(R.layout.item_dragon_tiger, new FrameLayout(app), false);
        // One holder is rebound to both days, so isOpen reflects the last bind.
        DragonTigerHolder open = new DragonTigerHolder(app, view, null);
        // Position 0 binds open without a tap, while position 1 binds closed.
        open.bind(items.get(0).dragonTigerList, 0, presenter.displayType);
        assertTrue(open.isOpen());
        assertEquals("900.00万", ((TextView) view.findViewById(R.id.dragon_tiger_net)).getText().toString());
        open.bind(items.get(1).dragonTigerList, 1, presenter.displayType);
        assertTrue(!open.isOpen());
        // Tapping the day row of position 1 opens it and adds "1" to the presenter's displayType.
        view.findViewById(R.id.dragon_tiger_day).performClick();
        assertTrue(open.isOpen() && presenter.displayType.contains("1"));
    }

    @Test
    public void hongKongShortSellingKeepsItsDaysInOneEntry() throws Exception {
        new ShortHkPresenter(items, quote("00700", 30), adapter).refresh();
        // The wait also checks the history, not just the list size.
        assertTrue(Wait.until(() -> !items.isEmpty() && !items.get(0).shortSellingHistory.isEmpty()));
        // All days stay in one entry: one item whose first history group has three rows, with
        // needReset set.
        assertEquals(1, items.size());
        assertEquals(3, items.get(0).shortSellingHistory.get(0).size());
        assertTrue(items.get(0).needReset);
    }
}
