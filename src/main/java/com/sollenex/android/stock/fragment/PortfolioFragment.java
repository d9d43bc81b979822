package com.sollenex.android.stock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.stock.ConfigOptionEnum;
import com.sollenex.android.stock.ConfigOptionalActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.view.PortfolioHKDelayTipView;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The portfolio tab: the signed-in user's stock groups as tabs over the list of the chosen group
 * ({@link PortfolioListFragment}, one kept a group), the HK delay tip, and the way to the group
 * manager; beside the groups the capital flow of the user's stocks ({@link PortfolioStockFragment})
 * and the funds ({@link FundTypeFragment}), above them the stocks' changes and events
 * ({@link ConfigOptionalActivity}). It also holds the portfolio's shared display state: the currency that amounts are
 * shown in, which the sort and the rows read.
 */
public class PortfolioFragment extends BaseFragment {

    /** 0 shows each stock in its market's currency, 1 converts to CNY, 2 to USD. */
    public static int displayCurrency = 0;

    /** The stock portfolios; funds and cubes have categories 2 and 3. */
    private static final int CATEGORY_STOCK = 1;
    /** The group that a user without groups of his own has: all his stocks. */
    private static final int ALL_GROUP_ID = -1;
    private static final int REQUEST_MANAGER = 1;

    private final QuoteHolderCache holders = new QuoteHolderCache();
    private final List<Portfolio> groups = new ArrayList<>();
    private LinearLayout groupTabs;
    private PortfolioHKDelayTipView hkDelayTip;
    private Portfolio selectedGroup;
    private PortfolioListFragment shownList;
    /** The capital-flow or fund page while its tab is chosen, else null. */
    private Fragment shownPage;
    private TextView capitalTab;
    private TextView fundTab;

    /** A portfolio page loaded new quotes for its stocks. */
    public static class QuotesChangedEvent {
        public final List<StockQuote> quotes;

        public QuotesChangedEvent(List<StockQuote> quotes) {
            this.quotes = quotes == null ? new ArrayList<StockQuote>() : quotes;
        }
    }

    /** The list shown is the user's group of this name. */
    public static class PortfolioNameEvent {
        public final String name;

        public PortfolioNameEvent(String name) {
            this.name = name;
        }
    }

    /** The list was pulled to refresh. */
    public static class RefreshEvent {
    }

    /** The HK delay tip was closed for good. */
    public static class PortfolioEvent {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_portfolio_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupTabs = (LinearLayout) view.findViewById(R.id.portfolio_group_tabs);
        hkDelayTip = (PortfolioHKDelayTipView) view.findViewById(R.id.portfolio_hk_delay_tip);
        view.findViewById(R.id.portfolio_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManager();
            }
        });
        capitalTab = (TextView) view.findViewById(R.id.portfolio_capital_tab);
        fundTab = (TextView) view.findViewById(R.id.portfolio_fund_tab);
        capitalTab.setOnClickListener(v -> showPage(capitalTab, "portfolio_capital"));
        fundTab.setOnClickListener(v -> showPage(fundTab, "portfolio_funds"));
        view.findViewById(R.id.portfolio_changes).setOnClickListener(v -> openOptional(ConfigOptionEnum.CHANGES));
        view.findViewById(R.id.portfolio_events).setOnClickListener(v -> openOptional(ConfigOptionEnum.BIGEVENT));
        EventBus.getDefault().register(this);
        refreshPortfolios();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // The shown list stops its polling with the tab.
        if (shownList != null && shownList.isAdded()) {
            shownList.dispatchHide();
        }
        shownList = null;
        super.onDestroyView();
    }

    /** Loads the user's groups again and shows the chosen one (the first when it is gone). */
    public void refreshPortfolios() {
        ApiManager.getHttpClient().getPortfolioGroups(AccountManager.getInstance().getUserId(), null, CATEGORY_STOCK,
                new ClientCallback<List<Portfolio>>(this) {
                    @Override
                    public void onError(SNBFClientException exception) {
                        ToastUtils.show(exception);
                        if (groups.isEmpty()) {
                            showGroups(null);
                        }
                    }

                    @Override
                    public void onSuccess(List<Portfolio> loaded) {
                        showGroups(loaded);
                    }
                });
    }

    private void showGroups(List<Portfolio> loaded) {
        if (getView() == null) {
            return;
        }
        groups.clear();
        if (loaded != null) {
            groups.addAll(loaded);
        }
        if (groups.isEmpty()) {
            Portfolio all = new Portfolio();
            all.setId(ALL_GROUP_ID);
            all.setName(getString(R.string.portfolio_group_all));
            all.setCategory(CATEGORY_STOCK);
            all.setType(-1);
            groups.add(all);
        }
        groupTabs.removeAllViews();
        Portfolio selected = groups.get(0);
        for (final Portfolio group : groups) {
            TextView tab = new TextView(getContext());
            tab.setText(group.getName());
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTag(group.getId());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGroup(group);
                }
            });
            groupTabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (selectedGroup != null && selectedGroup.getId() == group.getId()) {
                selected = group;
            }
        }
        selectGroup(selected);
    }

    /** Shows the list of the group, kept for when the group is chosen again. */
    private void selectGroup(Portfolio group) {
        selectedGroup = group;
        for (int i = 0; i < groupTabs.getChildCount(); i++) {
            View tab = groupTabs.getChildAt(i);
            boolean chosen = Integer.valueOf(group.getId()).equals(tab.getTag());
            tab.setSelected(chosen);
            ((TextView) tab).setTextColor(chosen ? 0xFF1E88E5 : 0xFF757575);
        }
        markPageTab(null);
        // The lists are the user's own: -1 asks for the signed-in account's stocks.
        PortfolioListFragment list = holders.getOrCreate(CATEGORY_STOCK, group.getId(), -1, group, false,
                AccountManager.getInstance().getUserId());
        if (list == shownList && list.isAdded() && shownPage == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (shownList != null && shownList.isAdded()) {
            transaction.hide(shownList);
            shownList.dispatchHide();
        }
        if (shownPage != null) {
            transaction.hide(shownPage);
            shownPage = null;
        }
        if (list.isAdded()) {
            transaction.show(list);
        } else {
            transaction.add(R.id.portfolio_list_container, list, "portfolio_list_" + group.getId());
        }
        // Committed now, so the list is created when it is told it shows.
        transaction.commitNowAllowingStateLoss();
        shownList = list;
        list.dispatchShow();
    }

    /**
     * Shows the page of the tab: the capital flow of the user's whole list, or the funds by kind.
     */
    private void showPage(TextView tab, String tag) {
        if (groups.isEmpty()) {
            return;
        }
        for (int i = 0; i < groupTabs.getChildCount(); i++) {
            groupTabs.getChildAt(i).setSelected(false);
            ((TextView) groupTabs.getChildAt(i)).setTextColor(0xFF757575);
        }
        markPageTab(tab);
        Fragment page = getChildFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (shownList != null && shownList.isAdded() && !shownList.isHidden()) {
            transaction.hide(shownList);
            shownList.dispatchHide();
        }
        if (shownPage != null && shownPage != page) {
            transaction.hide(shownPage);
        }
        if (page == null) {
            // -1: the signed-in user's own stocks, whose quotes are then polled.
            page = tab == capitalTab ? PortfolioStockFragment.newInstance(groups.get(0), -1)
                    : FundTypeFragment.Companion.newInstance(1);
            transaction.add(R.id.portfolio_list_container, page, tag);
        } else {
            transaction.show(page);
        }
        transaction.commitNowAllowingStateLoss();
        shownPage = page;
    }

    private void markPageTab(TextView chosen) {
        for (TextView tab : new TextView[]{capitalTab, fundTab}) {
            tab.setSelected(tab == chosen);
            tab.setTextColor(tab == chosen ? 0xFF1E88E5 : 0xFF757575);
        }
    }

    /** The changes or events of the user's stocks, found through his groups' whole list. */
    private void openOptional(ConfigOptionEnum type) {
        ConfigOptionalActivity.Launcher.start(getActivity(), new ArrayList<>(groups),
                AccountManager.getInstance().getUserId(), type);
    }

    /** The stock editor of the chosen group beside the group manager. */
    private void openManager() {
        if (selectedGroup == null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putInt("extra_category", CATEGORY_STOCK);
        arguments.putParcelable("extra_portfolio", selectedGroup);
        arguments.putString("extra_group_name", selectedGroup.getName());
        startActivityForResult(SingleFragmentActivity.createIntent(getActivity(), PortfolioManagerFragment.class, arguments), REQUEST_MANAGER);
    }

    /** The editor saved the shown group's stocks or their order: the list loads them again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MANAGER && resultCode == Activity.RESULT_OK && shownList != null) {
            shownList.prepareData();
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        if (shownList != null) {
            shownList.prepareData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupsChanged(PortfolioGroupChangedEvent.Event event) {
        refreshPortfolios();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotesChanged(QuotesChangedEvent event) {
        if (hkDelayTip != null) {
            hkDelayTip.updateQuotes(event.quotes);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListRefreshed(RefreshEvent event) {
        if (hkDelayTip != null) {
            hkDelayTip.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPortfolioName(PortfolioNameEvent event) {
        if (selectedGroup == null || event.name == null) {
            return;
        }
        for (int i = 0; i < groupTabs.getChildCount(); i++) {
            View tab = groupTabs.getChildAt(i);
            if (Integer.valueOf(selectedGroup.getId()).equals(tab.getTag())) {
                ((TextView) tab).setText(event.name);
            }
        }
    }
}
