/*
 * Builds this F10 tab from four child fragments, declare info, connected stock, company conclusion
 * and finance conclusion, added for every quote without any type check. loadData finds the scroll
 * view and adds the children, prepareData sets each existing child's refresh layout to null, and
 * loadContent scrolls to the top. While the fragment is started it is registered on the default
 * EventBus and hands each quote update to the connected-stock child.
 */
package com.sollenex.android.stock.stockdetail.subpage.f10;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;

import com.sollenex.android.R;
import com.sollenex.android.stock.fragment.FinanceConclusionFragment;
import com.sollenex.android.stock.stockdetail.BaseStockDetailTabFragment;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.stockdetail.subpage.f10.kcb.CompanyConclusionFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.kcb.ConnectedStockFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.kcb.DeclareInfoFragment;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 科创板个股详情 F10 页面
 */
public class KcbF10Fragment extends BaseStockDetailTabFragment {

    /**
     * Assigned in loadData; loadContent scrolls it, so loadContent must run after loadData.
     */
    private NestedScrollView nestedScrollView;
    /**
     * Each child stays null until loadData adds it; clearRefreshLayouts and the quote handler
     * check for null before use.
     */
    private DeclareInfoFragment declareInfoFragment;
    private ConnectedStockFragment connectedStockFragment;
    private CompanyConclusionFragment companyConclusionFragment;
    private FinanceConclusionFragment financeConclusionFragment;

    /**
     * Same argument layout as the HS variant: the quote under "quote" and the title's value under
     * "title"; title must not be null.
     */
    public static KcbF10Fragment newInstance(StockQuote stockQuote, TabPageController.TabTitle title) {
        KcbF10Fragment fragment = new KcbF10Fragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", title.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_f10_kcb_new_tab_view;
    }

    @Override
    public void loadContent() {
        nestedScrollView.scrollTo(0, 0);
    }

    @Override
    public void prepareData() {
        // On a first pass every child field is null and this changes nothing.
        clearRefreshLayouts();
    }

    @Override
    public void loadData() {
        // The lookup must precede loadContent's scroll; each child then goes into its own fixed
        // container.
        nestedScrollView = (NestedScrollView) findViewByIdSafe(R.id.nested_scroll_view);
        addDeclareInfoFragment();
        addConnectedStockFragment();
        addCompanyConclusionFragment();
        addFinanceConclusionFragment();
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        if (connectedStockFragment == null) {
            return;
        }
        connectedStockFragment.updateQuote(event.quote);
    }

    @Override
    public void onStart() {
        // Registration lasts from onStart to onStop, so quote events arrive only while the
        // fragment is started; register and unregister must stay paired.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void addDeclareInfoFragment() {
        // Declare info is the only child created with an extra flag, passed here as true.
        declareInfoFragment = DeclareInfoFragment.newInstance(stockQuote, true);
        // commitAllowingStateLoss lets the add proceed after the host's state is saved, at the
        // risk of losing it if that state is restored.
        getChildFragmentManager().beginTransaction().
                add(R.id.fl_declare_info_container, declareInfoFragment)
                .commitAllowingStateLoss();
    }

    private void addConnectedStockFragment() {
        connectedStockFragment = ConnectedStockFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().
                add(R.id.fl_connected_stock_container, connectedStockFragment)
                .commitAllowingStateLoss();
    }

    private void addCompanyConclusionFragment() {
        companyConclusionFragment = CompanyConclusionFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().
                add(R.id.fl_company_conclusion_container, companyConclusionFragment)
                .commitAllowingStateLoss();
    }

    private void addFinanceConclusionFragment() {
        financeConclusionFragment = FinanceConclusionFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().
                add(R.id.fl_finance_conclusion_container, financeConclusionFragment)
                .commitAllowingStateLoss();
    }

    public void clearRefreshLayouts() {
        // Clears the refresh layout of each child that exists, leaving null fields untouched.
        if (declareInfoFragment != null) {
            declareInfoFragment.setRefreshLayout(null);
        }
        if (connectedStockFragment != null) {
            connectedStockFragment.setRefreshLayout(null);
        }
        if (companyConclusionFragment != null) {
            companyConclusionFragment.setRefreshLayout(null);
        }
        if (financeConclusionFragment != null) {
            financeConclusionFragment.setRefreshLayout(null);
        }
    }
}
