/*
 * Opens each finance section fragment, and the main-business activity, and checks the texts they
 * show once their data has arrived. open rebuilds a fragment inside SingleFragmentActivity from
 * its class and arguments, then waits until some shown text looks loaded. texts collects the text
 * of each visible TextView in tree order, which the assertions search. pickPeriod opens a
 * section's period menu through the latest popup window, clicks the matching entry and waits for
 * the given report label. Several tests compare quotes that have no data, or that read other
 * columns, against the shared quote.
 */
package com.sollenex.android.stock.finance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.finance.activity.FinanceMainBusinessActivity;
import com.sollenex.android.stock.finance.fragment.BalanceSheetFragment;
import com.sollenex.android.stock.finance.fragment.CashFlowFragment;
import com.sollenex.android.stock.finance.fragment.FinanceMainBusinessFragment;
import com.sollenex.android.stock.finance.fragment.FinanceReportFragment2;
import com.sollenex.android.stock.finance.fragment.FinanceValuationFragment;
import com.sollenex.android.stock.finance.fragment.IncomeFragment;
import com.sollenex.android.stock.finance.fragment.RatioFragment;
import com.sollenex.android.stock.view.ValuationLineChartView;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finance tab's sections and the main-business screen, loaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTabTest {

    /**
     * Shared by most tests. Other tests build quotes with other symbols and third arguments to
     * reach different data or none.
     */
    private static final StockQuote MOUTAI = new StockQuote("SH600519", "Moutai", 11);

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Only the class and arguments of built are used, because the activity creates a fresh
     * instance from them. The fragment returned is looked up in the container; it is not built
     * itself.
     */
    private static Fragment open(Fragment built) throws InterruptedException {
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), built.getClass(), built.getArguments())).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.shared_single_fragment_container);
        // The fragment counts as loaded once any shown text contains one of three marker strings
        // or equals 2024, which covers both filled and empty sections. The wait's result is not
        // checked, so each test makes its own asserts.
        Wait.until(() -> texts(fragment.getView()).stream().anyMatch(t -> t.contains("年报") || t.contains("暂无") || t.contains("更新") || t.equals("2024")));
        return fragment;
    }

    /**
     * isShown is false for a TextView that has any hidden ancestor. The walk still descends into
     * hidden branches, but their texts are left out.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void pickPeriod(Fragment report, String label, String report1) throws InterruptedException {
        // The click is expected to open a popup. The latest popup window Robolectric recorded for
        // the application is taken as the period menu.
        report.getView().findViewById(R.id.hs_finance_select_layout).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup items = menu.findViewById(R.id.finance_filter_container);
        // Every entry whose label matches is clicked, not just the first. A label with no match
        // clicks nothing.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = items.getChildAt(i).findViewById(R.id.tv_finance_indicator);
            if (label.equals(item.getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        // report1 is the text expected in the report after the switch; in these tests 一季报 leads to
        // 2024一季报.
        Wait.until(() -> texts(report.getView()).contains(report1));
    }

    @Test
    public void balanceSheetLoadsAnnualReportsThenSwitchesToFirstQuarter() throws Exception {
        Fragment sheet = open(BalanceSheetFragment.newInstance(MOUTAI));
        List<String> shown = texts(sheet.getView());
        // The title, the 2024年报 column and a 20.00% figure must all be shown. The list's toString
        // is the failure message.
        assertTrue(shown.toString(), shown.contains("资产负债表(CNY)") && shown.contains("2024年报") && shown.contains("20.00%"));
        // The tip icon opens a dialog, and the dialog's content text is checked.
        sheet.getView().findViewById(R.id.iv_tip).performClick();
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.fund_dialog_content);
        assertEquals("资产负债表按报告期列示", tip.getText().toString());

        pickPeriod(sheet, "一季报", "2024一季报");
        shown = texts(sheet.getView());
        // After the switch, 2022年报 must be gone, which shows that the columns were replaced and
        // not appended to.
        assertTrue(shown.toString(), shown.contains("2024一季报") && !shown.contains("2022年报"));
        // The selector's own label follows the picked entry.
        assertEquals("一季报", ((TextView) sheet.getView().findViewById(R.id.hs_finance_select_text_view)).getText().toString());
    }

    @Test
    public void balanceSheetOfAHongKongStockReadsItsOwnColumns() throws Exception {
        Fragment sheet = open(BalanceSheetFragment.newInstance(new StockQuote("00700", "Tencent", 30)));
        // 41.00% is expected here, unlike the shared quote's 20.00%, so the sheet must read
        // different figures for this quote.
        assertTrue(texts(sheet.getView()).toString(), texts(sheet.getView()).contains("41.00%"));
    }

    @Test
    public void aStockWithoutReportsShowsTheEmptyView() throws Exception {
        // This quote is expected to have no reports: the empty view turns visible and 暂无数据 is
        // shown.
        Fragment sheet = open(BalanceSheetFragment.newInstance(new StockQuote("SZ000002", "Vanke", 11)));
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.empty_view_for_all).getVisibility());
        assertTrue(texts(sheet.getView()).contains("暂无数据"));
    }

    @Test
    public void incomeSwitchesItemsWithoutReloadingAndPeriodsWithIt() throws Exception {
        Fragment income = open(IncomeFragment.newInstance(MOUTAI, "common"));
        // open's wait can end on a marker that appears earlier, so this waits again for the
        // section title.
        Wait.until(() -> texts(income.getView()).contains("利润表(CNY)"));
        List<String> shown = texts(income.getView());
        assertTrue(shown.toString(), shown.contains("利润表(CNY)") && shown.contains("营业收入(亿元)"));

        ViewGroup buttons = income.getView().findViewById(R.id.switch_button);
        // The second switch button changes the shown item. The net-profit label is checked right
        // after idling the main looper, with no wait for a load, so the switch must work from data
        // already loaded.
        buttons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(income.getView()).toString(), texts(income.getView()).contains("净利润(亿元)"));

        pickPeriod(income, "一季报", "2024一季报");
        assertTrue(texts(income.getView()).contains("2024一季报"));
    }

    @Test
    public void cashFlowLoadsItsReportAndHidesTheTipItLacks() throws Exception {
        Fragment cash = open(CashFlowFragment.newInstance(MOUTAI));
        Wait.until(() -> texts(cash.getView()).contains("现金流量表(CNY)"));
        assertTrue(texts(cash.getView()).toString(), texts(cash.getView()).contains("现金流量表(CNY)"));
        // Unlike the balance sheet, this section is expected to hide its tip icon.
        assertEquals(View.GONE, cash.getView().findViewById(R.id.iv_tip).getVisibility());
    }

    @Test
    public void valuationDrawsTheStockAndIndustryLines() throws Exception {
        Fragment valuation = open(FinanceValuationFragment.Companion.newInstance(MOUTAI));
        ValuationLineChartView line = valuation.getView().findViewById(R.id.line_chart);
        Wait.until(() -> line.getDatas() != null);
        // Two series are expected, the stock's and the industry's. The first point of the second
        // series must be 23.4.
        assertEquals(2, line.getDatas().size());
        assertEquals(Double.valueOf(23.4), line.getDatas().get(1).get(0).getValue());
        assertEquals(View.GONE, valuation.getView().findViewById(R.id.il_empty).getVisibility());
    }

    @Test
    public void valuationOfAStockWithoutItsOwnShowsTheEmptyView() throws Exception {
        Fragment valuation = open(FinanceValuationFragment.Companion.newInstance(new StockQuote("SH600036", "Bank", 11)));
        View empty = valuation.getView().findViewById(R.id.il_empty);
        // Here the wait's result is asserted. While the empty view shows, the content is expected
        // to be INVISIBLE, not GONE.
        assertTrue(Wait.until(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, valuation.getView().findViewById(R.id.ll_content).getVisibility());
    }

    @Test
    public void valuationTabKeepsTheRangeAndRangeKeepsTheTab() throws Exception {
        Fragment valuation = open(FinanceValuationFragment.Companion.newInstance(MOUTAI));
        ValuationLineChartView line = valuation.getView().findViewById(R.id.line_chart);
        Wait.until(() -> line.getDatas() != null);
        ((ViewGroup) valuation.getView().findViewById(R.id.switch_button)).getChildAt(2).performClick();
        // After the third switch button is clicked, the first series should hold 2 points and the
        // label should read 市销率.
        Wait.until(() -> line.getDatas().get(0).size() == 2);
        assertEquals("市销率", ((TextView) valuation.getView().findViewById(R.id.tv_valuation)).getText().toString());

        // Picking the second range entry should give 3 points and range 5y while the type stays
        // ps. Together with the step above, this shows that neither choice resets the other.
        valuation.getView().findViewById(R.id.select_layout).performClick();
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.finance_filter_container);
        items.getChildAt(1).performClick();
        Wait.until(() -> line.getDatas().get(0).size() == 3);
        assertEquals("5y", ((FinanceValuationFragment) valuation).getRange());
        assertEquals("ps", ((FinanceValuationFragment) valuation).getType());
    }

    @Test
    public void mainRatiosFollowTheCompanyKindTheAnswerNames() throws Exception {
        Fragment common = open(RatioFragment.newInstance(MOUTAI, "common"));
        // The shared quote gets three ratio buttons. The bank quote, opened with the same kind
        // argument, must end up with one, so the button count follows the loaded data and not the
        // argument.
        assertEquals(3, ((ViewGroup) common.getView().findViewById(R.id.gl_btn)).getChildCount());
        Fragment bank = open(RatioFragment.newInstance(new StockQuote("SH600036", "Bank", 11), "common"));
        assertTrue(Wait.until(() -> ((ViewGroup) bank.getView().findViewById(R.id.gl_btn)).getChildCount() == 1));
    }

    @Test
    public void mainBusinessSectionSwitchesBreakdowns() throws Exception {
        Fragment business = open(FinanceMainBusinessFragment.newInstance(MOUTAI));
        Wait.until(() -> texts(business.getView()).contains("茅台酒  86.00%"));
        ((ViewGroup) business.getView().findViewById(R.id.switch_button)).getChildAt(2).performClick();
        List<String> shown = texts(business.getView());
        assertTrue(shown.toString(), shown.contains("国内  96.00%") && !shown.contains("茅台酒  86.00%"));
    }

    @Test
    public void reportLinksFillTheirYearsAndPeriods() throws Exception {
        Fragment reports = open(FinanceReportFragment2.newInstance(MOUTAI));
        View first = reports.getView().findViewById(R.id.row_one);
        // The first row is read once its second-column icon shows. Its year must then be 2024, and
        // its fifth icon and third text must be visible too.
        Wait.until(() -> first.findViewById(R.id.column_two_icon).getVisibility() == View.VISIBLE);
        assertEquals("2024", ((TextView) first.findViewById(R.id.column_one)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.column_five_icon).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.column_three_text).getVisibility());
    }

    private static View openMainBusiness(StockQuote quote, String shown) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinanceMainBusinessActivity.class);
        // The quote travels in the extra_stock extra. The wait ends once the given text shows
        // anywhere in the content view.
        intent.putExtra("extra_stock", quote);
        FinanceMainBusinessActivity activity = Robolectric.buildActivity(FinanceMainBusinessActivity.class, intent).setup().get();
        View root = activity.findViewById(android.R.id.content);
        Wait.until(() -> texts(root).contains(shown));
        return root;
    }

    @Test
    public void mainBusinessScreenShowsEachBreakdown() throws Exception {
        List<String> shown = texts(openMainBusiness(MOUTAI, "茅台酒  86.00%"));
        // All breakdown titles, the regional figure and the report period with its currency must
        // appear together on one screen.
        assertTrue(shown.toString(), shown.contains("Moutai-主营业务构成") && shown.contains("按产品")
                && shown.contains("按行业") && shown.contains("国外  4.00%") && shown.contains("2023年报(CNY)"));
    }

    @Test
    public void mainBusinessScreenOfAUsStockShowsItsOwnBusinessAndRegions() throws Exception {
        List<String> shown = texts(openMainBusiness(new StockQuote("AAPL", "Apple", 0), "iPhone  51.00%"));
        assertTrue(shown.toString(), shown.contains("Americas  43.00%") && shown.contains("2024年报(USD)")
                && !shown.contains("茅台酒  86.00%") && !shown.contains("按产品"));
        // texts keeps tree order, so the regional heading must come after the business rows and
        // before the region rows.
        assertTrue(shown.toString(), shown.indexOf("iPhone  51.00%") < shown.indexOf("按地区")
                && shown.indexOf("按地区") < shown.indexOf("Americas  43.00%"));
    }

    @Test
    public void mainBusinessScreenOfAStockWithoutRowsShowsNone() throws Exception {
        List<String> shown = texts(openMainBusiness(new StockQuote("SH600036", "Bank", 11), "暂无数据"));
        // The wait targets 暂无数据. No rows or period belonging to the shared quote may show.
        assertTrue(shown.toString(), !shown.contains("茅台酒  86.00%") && !shown.contains("2024年报(CNY)"));
    }
}
