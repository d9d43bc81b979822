/*
 * Checks the quote center's info, rise/fall, extended-hours rank, entrance, industry and
 * industry-chart views on a plain activity. AppStart is switched in setUp and restored in
 * tearDown. Each test builds a view, then polls with Wait.until on a condition that first calls
 * layOut, so the window is measured and laid out before every check. It then reads bound texts,
 * chart items or adapter counts. Clicks are checked through the next activity Robolectric recorded
 * as started: its class, and its extras where given.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.index.IndexEvaluateActivity;
import com.sollenex.android.stock.CompanyReportCalendarActivity;
import com.sollenex.android.stock.HSBigDealListActivity;
import com.sollenex.android.stock.LimitUpAndDownStatisticsActivity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.UsExtHoursFragment;
import com.sollenex.android.stock.WarrantTableActivity;
import com.sollenex.android.stock.adapter.IndustryStockAdapter;
import com.sollenex.android.stock.fragment.IndustryListFragment;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.chart.data.BarItem;
import com.sollenex.chart.view.SimpleBarChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quote center's entrance, info, industry, rise/fall and US extended-hours rank views load
 * from the stand-in and open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterViewsTest {

    /**
     * Created in setUp after AppStart.startWithStandIn; tearDown restores AppStart with
     * backToProduction after each test, even a failing one.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void infoViewShowsNewStockCountsAndOpensIndexValuation() throws Exception {
        QuoteCenterHSInfoView view = new QuoteCenterHSInfoView(host);
        TextView newStocks = view.rootView.findViewById(R.id.entrance_item_1_content);
        // layOut comes first in the condition, so each poll lays the window out before it reads
        // the text.
        Wait.until(() -> layOut() && newStocks.getText().length() > 0);
        // Two new stocks and one convertible bond in the loaded data give this line.
        assertEquals("新股2只 可转债1只", newStocks.getText().toString());

        view.rootView.findViewById(R.id.entrance_item_3).performClick();
        assertEquals(IndexEvaluateActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void riseFallViewCountsAndChartsTheDistribution() throws Exception {
        RiseFallCountView view = new RiseFallCountView(host);
        TextView up = view.rootView.findViewById(R.id.tv_up_number);
        // The wait is on the up count alone; the down count and the chart are read once it shows
        // 2670.
        Wait.until(() -> layOut() && up.getText().toString().equals("2670"));
        assertEquals("2160", ((TextView) view.rootView.findViewById(R.id.tv_down_number)).getText().toString());
        // Types 1-9, 13 and 14 are bars in type order; the up and down totals are not.
        List<BarItem> bars = ((SimpleBarChart) view.rootView.findViewById(R.id.chartView)).getData()
                .getDataSets().get(0).getItems();
        // Eleven bars: nine for types 1 to 9, plus 13 and 14.
        assertEquals(11, bars.size());
        assertEquals(120f, bars.get(0).getValue(), 0f);
        // Bar 0 (type 1) carries trend -1 and bar 4 (type 5) trend 0, so a bar's trend follows its
        // place in the distribution.
        assertEquals(-1, bars.get(0).getTrend());
        assertEquals(0, bars.get(4).getTrend());
        // Index 9 is type 13, the first bar after the nine consecutive types.
        assertEquals(68f, bars.get(9).getValue(), 0f);

        // A click on the root itself, not on a child, opens the statistics screen.
        view.rootView.performClick();
        assertEquals(LimitUpAndDownStatisticsActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extHoursRankSortsByTheTappedColumn() throws Exception {
        // Inflated without a parent, then set as content so that layOut reaches it through the
        // decor view.
        View page = LayoutInflater.from(host).inflate(R.layout.us_ext_rank_page, null);
        host.setContentView(page);
        // With "pre" the percent column is titled 盘前涨跌幅, as checked below.
        StockRankView rank = new StockRankView(page, "pre", host);
        // A no-op date listener; the test does not check the reported times.
        rank.setDateListener((before, after) -> { });
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        // Both the adapter count and the laid-out child count must reach two before rows are
        // indexed.
        Wait.until(() -> layOut() && rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        assertEquals("TSLA", symbolAt(rows, 0));
        assertEquals("盘前涨跌幅", ((TextView) page.findViewById(R.id.list_title_percent)).getText().toString());

        // The same column again flips the order; another column starts descending.
        page.findViewById(R.id.list_title_percent).performClick();
        // AAPL moving to the top shows the percent order has reversed.
        Wait.until(() -> layOut() && rows.getChildCount() == 2 && symbolAt(rows, 0).equals("AAPL"));
        assertEquals("AAPL", symbolAt(rows, 0));
        // Price is a different column, so it sorts descending and TSLA, at 247.90, leads.
        page.findViewById(R.id.list_title_price).performClick();
        Wait.until(() -> layOut() && rows.getChildCount() == 2 && symbolAt(rows, 0).equals("TSLA"));
        assertEquals("247.90", ((TextView) rows.getChildAt(0).findViewById(R.id.stock_current)).getText().toString());
    }

    @Test
    public void entrancesOpenTheirScreens() {
        // Each click queues a started activity, and nextStarted takes the next one off that queue,
        // so the checks must follow the click order.
        View hs = new QuoteCenterHSEntranceView(host).rootView;
        hs.findViewById(R.id.stock_hs_big_deal).performClick();
        assertEquals(HSBigDealListActivity.class.getName(), nextStarted());
        hs.findViewById(R.id.stock_hs_report_calendar).performClick();
        assertEquals(CompanyReportCalendarActivity.class.getName(), nextStarted());

        new QuoteCenterHKEntranceView(host).rootView.findViewById(R.id.enter_warrant_rl).performClick();
        Intent warrants = shadowOf(host).getNextStartedActivity();
        assertEquals(WarrantTableActivity.class.getName(), warrants.getComponent().getClassName());
        // The warrant screen opens on the HK area with the option flag set.
        assertEquals("HK", warrants.getStringExtra("EXTRA_EXCHANGE_AREA"));
        assertTrue(warrants.getBooleanExtra("extra_is_option", false));

        new QuoteCenterUSEntranceView(host).rootView.findViewById(R.id.entrance_rank).performClick();
        // The US rank entrance starts a fragment-hosting screen whose fragment class comes as the
        // extra_fragment_class string.
        assertEquals(UsExtHoursFragment.class.getName(),
                shadowOf(host).getNextStartedActivity().getStringExtra("extra_fragment_class"));
    }

    @Test
    public void industryViewShowsTheClassTopIndustries() throws Exception {
        // SW2014 is the industry class; the same string comes back below as arg_page_type.
        QuoteCenterIndustryView sectors = new QuoteCenterIndustryView(host, "SW2014");
        host.setContentView(sectors.rootView);
        RecyclerView grid = sectors.rootView.findViewById(R.id.recycler_view);
        // Six of the class's seven industries, biggest rise first.
        Wait.until(() -> layOut() && grid.getAdapter().getItemCount() == 6 && grid.getChildCount() == 6);
        assertEquals("行业板块", ((TextView) sectors.rootView.findViewById(R.id.plate_title)).getText().toString());
        // Biggest rise first: 银行 at +2.31% leads, and the sixth cell shows -0.35%.
        assertEquals("银行", ((TextView) grid.getChildAt(0).findViewById(R.id.industry_name)).getText().toString());
        assertEquals("+2.31%", ((TextView) grid.getChildAt(0).findViewById(R.id.industry_profit)).getText().toString());
        assertEquals("-0.35%", ((TextView) grid.getChildAt(5).findViewById(R.id.industry_profit)).getText().toString());
        grid.getChildAt(1).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The title opens the full industry list for the same class.
        sectors.rootView.findViewById(R.id.plate_title).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(IndustryListFragment.class.getName(), list.getStringExtra("extra_fragment_class"));
        assertEquals("SW2014", list.getBundleExtra("extra_fragment_args").getString("arg_page_type"));

        // A class of three, and its own title.
        QuoteCenterIndustryView hk = new QuoteCenterIndustryView(host, "HS");
        RecyclerView hkGrid = hk.rootView.findViewById(R.id.recycler_view);
        Wait.until(() -> layOut() && hkGrid.getAdapter().getItemCount() == 3);
        assertEquals("资讯科技业", ((IndustryStockAdapter) hkGrid.getAdapter()).getStocks().get(0).getName());
    }

    @Test
    public void industryChartShowsEachClassInflow() throws Exception {
        IndustryChartView view = new IndustryChartView(host);
        host.setContentView(view.rootView);
        SNBViewPager pager = view.rootView.findViewById(R.id.viewPager);
        // Waits until the first page's chart has data whose first bar is labelled 医药生物.
        Wait.until(() -> layOut() && chartLabel(pager).equals("医药生物"));
        // The class's plates are drawn in reverse order, the inflow in units of 1e8.
        SimpleBarChart chart = (SimpleBarChart) pager.getChildAt(0).findViewById(R.id.chartView);
        List<BarItem> bars = chart.getData().getDataSets().get(0).getItems();
        assertEquals(3, bars.size());
        // valueText renders the last bar with one decimal, 15.2.
        assertEquals("15.2", chart.valueText(bars.get(2).getValue()));
        assertEquals("行业主力净流入(亿)", ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // One page per class, three in all.
        assertEquals(3, pager.getAdapter().getCount());
    }

    /**
     * Returns "" while the pager has no page or the chart no data, so a wait can poll it before
     * loading ends; otherwise it returns the first bar's label.
     */
    private static String chartLabel(SNBViewPager pager) {
        if (pager.getChildCount() == 0) {
            return "";
        }
        SimpleBarChart chart = (SimpleBarChart) pager.getChildAt(0).findViewById(R.id.chartView);
        return chart.getData() == null ? "" : chart.getData().getDataSets().get(0).getItems().get(0).getLabel();
    }

    private String nextStarted() {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads the symbol of the laid-out child at that index, which matches the list position only
     * while the list is unscrolled.
     */
    private static String symbolAt(RecyclerView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.stock_symbol)).getText().toString();
    }

    /** Lays the host's window out as a frame would; answers true, so that a wait checks after it. */
    private boolean layOut() {
        // The decor view holds whatever setContentView attached, so measuring it at an exact 1080
        // by 1920 lays out the content as well.
        View root = host.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return true;
    }
}
