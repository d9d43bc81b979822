/*
 * Builds the F10 tab of a stock's detail page by adding child fragments into fixed containers of
 * one layout, choosing each module by whether the quote's type is HS, US or HK. loadData looks up
 * the scroll view and adds the children in a fixed order, prepareData refreshes whichever children
 * already exist, and loadContent scrolls back to the top. Each child is kept in a field so the
 * refresh and polling methods can reach it, and fields for modules not built for the current type
 * stay null. The industry child polls while the tab is shown and stops polling when it is hidden.
 */
package com.sollenex.android.stock.stockdetail.subpage.f10;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.stock.fragment.BusinessAnalysisFragment;
import com.sollenex.android.stock.fragment.CompanyControllerFragment;
import com.sollenex.android.stock.fragment.CompanyInfoFragment;
import com.sollenex.android.stock.fragment.CompanyProfileFragment;
import com.sollenex.android.stock.fragment.DividendFragment;
import com.sollenex.android.stock.fragment.DividendHistoryFragment;
import com.sollenex.android.stock.fragment.DividendPlanFragment;
import com.sollenex.android.stock.fragment.HoldFragment;
import com.sollenex.android.stock.fragment.IndustryCompareFragment;
import com.sollenex.android.stock.fragment.StockF10IndustryFragment;
import com.sollenex.android.stock.fragment.MainIndicatorFragment;
import com.sollenex.android.stock.fragment.MarketStockChangeFragment;
import com.sollenex.android.stock.fragment.shareholder.ShareholderFragment;
import com.sollenex.android.stock.fragment.ShareholderListFragment;
import com.sollenex.android.stock.fragment.StockChangeFragment;
import com.sollenex.android.stock.stockdetail.BaseStockDetailTabFragment;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

/**
 * 个股详情 F10 页面，按股票类型添加对应的子模块
 */
public class HsF10Fragment extends BaseStockDetailTabFragment {

    /**
     * Assigned in loadData and scrolled in loadContent, so loadContent must not run before
     * loadData.
     */
    private NestedScrollView nestedScrollView;
    /**
     * Child module references; each stays null unless its add method created it for the current
     * quote type, which is why every later use checks for null first.
     */
    private MainIndicatorFragment mainIndicatorFragment;
    private StockF10IndustryFragment industryFragment;
    private ShareholderListFragment shareholderListFragment;
    private IndustryCompareFragment industryCompareFragment;
    private CompanyInfoFragment companyInfoFragment;
    private DividendHistoryFragment dividendHistoryFragment;
    private HoldFragment holdFragment;
    private BusinessAnalysisFragment businessAnalysisFragment;
    private ShareholderFragment shareholderFragment;
    private CompanyProfileFragment companyProfileFragment;
    private CompanyControllerFragment companyControllerFragment;
    private DividendPlanFragment dividendPlanFragment;
    private DividendFragment dividendFragment;
    private StockChangeFragment stockChangeFragment;
    private MarketStockChangeFragment marketStockChangeFragment;

    /**
     * Stores the quote as a Parcelable under "quote" and the title's value under "title" in the
     * arguments bundle; title must not be null because its value field is read here.
     */
    public static HsF10Fragment newInstance(StockQuote stockQuote, TabPageController.TabTitle title) {
        HsF10Fragment fragment = new HsF10Fragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", title.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_f10_hs_new_tab_view;
    }

    @Override
    public void loadContent() {
        // For US quotes the scroll to the top is posted to run 500 ms later on the scroll view's
        // message queue instead of at once; every other type scrolls immediately.
        if (StockTypeUtils.isUs(stockQuote.type)) {
            nestedScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.scrollTo(0, 0);
                }
            }, 500);
        } else {
            nestedScrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void prepareData() {
        // Refreshes only children that already exist; on a first pass every field is still null
        // and nothing happens.
        releaseChildFragments();
    }

    @Override
    public void loadData() {
        // The view lookup comes first because loadContent scrolls it; the call order below sets
        // the order of transactions, while on-screen placement comes from the fixed container each
        // child is added to.
        nestedScrollView = (NestedScrollView) findViewByIdSafe(R.id.nested_scroll_view);
        // Example: an HK quote gets main indicator, industry, industry compare,
        // ShareholderFragment, CompanyControllerFragment, MarketStockChangeFragment,
        // DividendFragment and HoldFragment but no business analysis; a type that is none of HS,
        // US or HK gets just main indicator, industry, industry compare and business analysis.
        addMainIndicatorFragment();
        addIndustryFragment();
        addIndustryCompareFragment();
        addShareholderFragment();
        addCompanyControllerFragment();
        addStockChangeFragment();
        addDividendFragment();
        addHoldFragment();
        addBusinessAnalysisFragment();
    }

    @Override
    public void onShown() {
        // Starts industry polling when the tab becomes visible; onHidden stops it, so the two must
        // stay paired.
        notifyIndustryShown();
    }

    @Override
    public void onHidden() {
        notifyIndustryHidden();
    }

    private void addStockChangeFragment() {
        if (stockQuote != null) {
            // The stock change container is visible for US and HK quotes and GONE for every other
            // type, so it takes no layout space on HS pages.
            findViewByIdSafe(R.id.fl_container_stock_change).setVisibility((StockTypeUtils.isUs(stockQuote.type)
                    || StockTypeUtils.isHk(stockQuote.type)) ? View.VISIBLE : View.GONE);
        }
        // US quotes get StockChangeFragment and HK quotes MarketStockChangeFragment in the same
        // container; other types add nothing here.
        if (StockTypeUtils.isUs(stockQuote.type)) {
            stockChangeFragment = StockChangeFragment.newInstance(stockQuote, false);
            // commitAllowingStateLoss lets the add go through even after the host's state has been
            // saved, at the cost that the add can be lost if that saved state is later restored.
            getChildFragmentManager().beginTransaction().add(R.id.fl_container_stock_change,
                    stockChangeFragment).commitAllowingStateLoss();
        } else if (StockTypeUtils.isHk(stockQuote.type)) {
            marketStockChangeFragment = MarketStockChangeFragment.newInstance(stockQuote, false);
            getChildFragmentManager().beginTransaction().add(R.id.fl_container_stock_change,
                    marketStockChangeFragment).commitAllowingStateLoss();
        }
    }

    private void addBusinessAnalysisFragment() {
        // Every type except HK gets the business analysis module.
        if (StockTypeUtils.isHk(stockQuote.type)) {
            return;
        }
        businessAnalysisFragment = BusinessAnalysisFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().
                add(R.id.fl_container_business_analysis, businessAnalysisFragment)
                .commitAllowingStateLoss();
    }

    private void addIndustryCompareFragment() {
        // Every type except US gets the industry comparison module.
        if (StockTypeUtils.isUs(stockQuote.type)) {
            return;
        }
        industryCompareFragment = IndustryCompareFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().
                add(R.id.fl_industry_compare_container, industryCompareFragment)
                .commitAllowingStateLoss();
    }

    private void addMainIndicatorFragment() {
        // Added for every quote type, so this field is non-null once loadData has run.
        mainIndicatorFragment = MainIndicatorFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().
                add(R.id.fl_main_indicator_container, mainIndicatorFragment)
                .commitAllowingStateLoss();
    }

    private void addHoldFragment() {
        // HS and HK quotes get the holdings module; US and other types do not.
        if (StockTypeUtils.isHs(stockQuote.type) || StockTypeUtils.isHk(stockQuote.type)) {
            holdFragment = HoldFragment.newInstance(stockQuote);
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_container_hold, holdFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void addShareholderFragment() {
        // HS quotes get ShareholderListFragment, while US and HK quotes share ShareholderFragment
        // in the same container.
        if (StockTypeUtils.isHs(stockQuote.type)) {
            shareholderListFragment = ShareholderListFragment.newInstance(stockQuote);
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_shareholder_container, shareholderListFragment)
                    .commitAllowingStateLoss();
        } else if (StockTypeUtils.isUs(stockQuote.type) || StockTypeUtils.isHk(stockQuote.type)) {
            shareholderFragment = ShareholderFragment.newInstance(stockQuote);
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_shareholder_container, shareholderFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void addCompanyControllerFragment() {
        // One container, three possible modules: CompanyInfoFragment for HS,
        // CompanyProfileFragment for US, CompanyControllerFragment for HK; other types leave it
        // empty.
        if (StockTypeUtils.isHs(stockQuote.type)) {
            companyInfoFragment = CompanyInfoFragment.newInstance(stockQuote);
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_container_company_controller, companyInfoFragment)
                    .commitAllowingStateLoss();
        } else if (StockTypeUtils.isUs(stockQuote.type)) {
            companyProfileFragment = CompanyProfileFragment.newInstance(stockQuote, false);
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_container_company_controller, companyProfileFragment)
                    .commitAllowingStateLoss();
        } else if (StockTypeUtils.isHk(stockQuote.type)) {
            companyControllerFragment = CompanyControllerFragment.newInstance(stockQuote, false);
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_container_company_controller, companyControllerFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void addDividendFragment() {
        // As with the company module, the dividend container gets DividendHistoryFragment for HS,
        // DividendPlanFragment for US and DividendFragment for HK.
        if (StockTypeUtils.isHs(stockQuote.type)) {
            dividendHistoryFragment = DividendHistoryFragment.newInstance(stockQuote);
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_container_dividend, dividendHistoryFragment)
                    .commitAllowingStateLoss();
        } else if (StockTypeUtils.isUs(stockQuote.type)) {
            dividendPlanFragment = DividendPlanFragment.newInstance(stockQuote, false);
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_container_dividend, dividendPlanFragment)
                    .commitAllowingStateLoss();
        } else if (StockTypeUtils.isHk(stockQuote.type)) {
            dividendFragment = DividendFragment.newInstance(stockQuote, false);
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_container_dividend, dividendFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void addIndustryFragment() {
        // Added for every type, so after loadData industryFragment is non-null and the shown and
        // hidden hooks can drive its polling.
        industryFragment = StockF10IndustryFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().
                add(R.id.fl_industry_container, industryFragment).commitAllowingStateLoss();
    }

    public void notifyIndustryShown() {
        // Before loadData has created the industry child this is a no-op, so an early onShown call
        // is harmless.
        if (industryFragment != null) {
            industryFragment.startPolling();
        }
    }

    public void notifyIndustryHidden() {
        if (industryFragment != null) {
            industryFragment.stopPolling();
        }
    }

    /**
     * 刷新已添加的子模块
     */
    public void releaseChildFragments() {
        // Each call is guarded by a null check so modules not built for this type are skipped;
        // dividend history, holdings and stock change are refreshed through their own entry
        // points, refreshChildren, refreshByQuoteType and loadData.
        if (mainIndicatorFragment != null) {
            mainIndicatorFragment.refresh();
        }
        if (industryFragment != null) {
            industryFragment.refresh();
        }
        if (shareholderListFragment != null) {
            shareholderListFragment.refresh();
        }
        if (industryCompareFragment != null) {
            industryCompareFragment.refresh();
        }
        if (companyInfoFragment != null) {
            companyInfoFragment.refresh();
        }
        if (dividendHistoryFragment != null) {
            dividendHistoryFragment.refreshChildren();
        }
        if (holdFragment != null) {
            holdFragment.refreshByQuoteType();
        }
        if (businessAnalysisFragment != null) {
            businessAnalysisFragment.refresh();
        }
        if (stockChangeFragment != null) {
            stockChangeFragment.loadData();
        }
    }
}
