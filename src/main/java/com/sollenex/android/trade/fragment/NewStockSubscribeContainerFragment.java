/*
 * Shows a tabbed screen of IPO subscription lists and a trade-order list for one selected trade
 * account, under a custom header with the broker name, an account-switch arrow and a calendar
 * link. onCreate picks the account and the tab titles. onViewCreated builds the header and a pager
 * that cannot be swiped. The pager adapter creates child fragments lazily into the shared
 * fragments array. When the user picks another account in the switch dialog, switchAccount walks
 * that same array to hand the new account to each tab and refresh it. The initial tab and every
 * later page selection each report one tracking action.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.AccountSwitchDialog;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class NewStockSubscribeContainerFragment extends BaseFragment {

    private String[] tabTitles;
    private SwitchSwipeEnableViewPager viewPager;
    /**
     * Holds one entry per tab title, created on first use by the adapter; it stays null until the
     * pager instantiates a page, so account updates before then reach no child.
     */
    private Fragment[] fragments;
    private TabPageIndicator tabIndicator;

    private ArrayList<TradeAccount> accounts; // 交易账户
    private TradeAccount account;
    private int defaultTab;

    private View backButton;
    private TextView brokerNameView;
    private View brokerArrowView;
    private AccountSwitchDialog accountSwitchDialog; // 账户切换弹窗

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppBaseActivity activity = (AppBaseActivity) getActivity();
        // The layout brings its own header with a back button and broker name, so the activity's
        // action bar is hidden; getActivity must be an AppBaseActivity or this cast throws.
        activity.getSupportActionBar().hide();
        accounts = TradeHelper2.getTradeAccounts();
        Bundle bundle = getArguments();
        // getArguments must be set by the caller; an account passed here wins over the saved
        // current account.
        account = bundle.getParcelable("arg_trade_account");
        // With no accounts the alternative title array is used, and its length decides how many
        // pages the adapter offers.
        if (accounts.size() == 0) {
            tabTitles = getResources().getStringArray(R.array.trade_new_stock_subscribe_tab_titles_no_account);
        } else {
            tabTitles = getResources().getStringArray(R.array.trade_new_stock_subscribe_tab_titles);
        }
        // Fallback: with no account argument but some accounts, the one matching the stored
        // current aid is used, which may still be null if that aid matches none.
        if (account == null && accounts.size() != 0) {
            String aid = TradeHelper2.getCurrentAid();
            account = TradeHelper2.getTradeAccount(aid);
        }

        defaultTab = getArguments().getInt("arg_default_show_tab", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_new_stock_subscribe, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        tabIndicator = (TabPageIndicator) findViewByIdSafe(R.id.indicator);
        viewPager = (SwitchSwipeEnableViewPager) findViewByIdSafe(R.id.pager);
        // Pages change only through the tab indicator, not by swiping.
        viewPager.setSwipeEnable(false);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // An out-of-range default tab is ignored, leaving page 0 shown with no tracking event; the
        // listener is attached afterwards, so the initial tab is reported exactly once, by the
        // direct call.
        if (defaultTab < tabTitles.length) {
            viewPager.setCurrentItem(defaultTab);
            sendPageEvent(defaultTab);
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 初始化头部控件
     */
    private void initViews() {
        backButton = findViewByIdSafe(R.id.action_bar_back);
        brokerNameView = (TextView) findViewByIdSafe(R.id.action_bar_broker_name);
        brokerArrowView = findViewByIdSafe(R.id.action_bar_broker_arrow);

        backButton.setOnClickListener(backClickListener);
        brokerNameView.setOnClickListener(brokerNameClickListener);
        findViewByIdSafe(R.id.new_stock_calendar).setOnClickListener(ipoClickListener);

        updateBrokerName();
    }

    /**
     * 更新当前账户名称显示
     */
    private void updateBrokerName() {
        // Called from switchAccount too; before initViews has run there are no views to update.
        if (brokerNameView == null || brokerArrowView == null) {
            return;
        }
        if (account == null) {
            brokerNameView.setVisibility(View.GONE);
        } else {
            // The format string receives the broker's trader name and then the real account id, in
            // that order.
            brokerNameView.setText(
                    String.format(getString(R.string.broker_name_and_account_nickname),
                            account.getTradeBroker().getTraderName(),
                            account.getRealAccountId()));
        }
        // The arrow appears only with two or more accounts, matching the click handler, which
        // opens the switch dialog only in that case.
        if (accounts != null && accounts.size() > 1) {
            brokerArrowView.setVisibility(View.VISIBLE);
        } else {
            brokerArrowView.setVisibility(View.GONE);
        }
    }

    /**
     * 切换账户
     *
     * @param tradeAccount 当前操作的交易账户的账户信息
     */
    private void switchAccount(TradeAccount tradeAccount) {
        // 判断aid是否相同
        boolean isSameAid = (account == null && tradeAccount != null)
                || (account != null && tradeAccount == null)
                || (account != null && tradeAccount != null && !TextUtils.equals(tradeAccount.getAid(), account.getAid()));
        // The flag is true when exactly one of the two accounts is null, or both exist with
        // different aids; picking the account already shown gives false, and only the header is
        // redrawn.
        if (isSameAid) {
            account = tradeAccount;
            updateBrokerName();
            // The new account is pushed into every created tab before any is refreshed, so refresh
            // runs against the new account.
            updateTabFragments();
            refreshTabFragments();

            // Only a non-null account is saved as the selected trader and current account.
            if (account != null) {
                TradeHelper2.saveSelectedTrader(AccountManager.getInstance().getUid(), account.getTid(), getContext());
            }
            if (account != null) {
                TradeHelper2.updateAccounts(accounts, account);
                TradeHelper2.saveCurrentAccount(account);
            }

        } else {
            updateBrokerName();
        }
    }


    /**
     * 数据变更时刷新Fragment
     */
    private void refreshTabFragments() {
        // Indexes 0 to 2 are read directly, so this relies on the array having three slots, which
        // holds when the title array has three entries.
        if (fragments == null || fragments.length == 0) {
            return;
        }
        if (fragments[0] != null) {
            ((NewStockSubscribeFragment) fragments[0]).refresh();
        }
        if (fragments[1] != null) {
            ((NewStockSubscribeFragment) fragments[1]).refresh();
        }
        // The order tab gets the account a second time here, but only when accounts exist.
        if (fragments[2] != null && accounts.size() > 0) {
            ((TradeOrderFragment) fragments[2]).setTradeAccount(account);
        }
    }

    /**
     * 账户信息变更时刷新Fragment数据
     */
    private void updateTabFragments() {
        if (fragments == null || fragments.length == 0) {
            return;
        }
        if (fragments[0] != null) {
            ((NewStockSubscribeFragment) fragments[0]).setTradeAccount(account);
        }
        if (fragments[1] != null) {
            ((NewStockSubscribeFragment) fragments[1]).setTradeAccount(account);
        }
        if (fragments[2] != null) {
            ((TradeOrderFragment) fragments[2]).setTradeAccount(account);
        }
    }

    private View.OnClickListener brokerNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no accounts the broker setup page opens and this screen closes; with exactly
            // one account a tap does nothing.
            if (accounts == null || accounts.size() == 0) {
                UrlRouter.open(UrlBuilder.build("/broker/config"), getContext());
                getActivity().finish();
            } else if (accounts.size() != 1) {
                // The dialog is rebuilt on each tap so it shows the current account and list; with
                // no current account, a dialog from an earlier tap may still be shown.
                if (account != null) {
                    accountSwitchDialog = new AccountSwitchDialog(getContext(), account, accounts, accountSelectedListener);
                }
                // Without a current account no dialog is made, and there is none to show.
                if (accountSwitchDialog != null) {
                    accountSwitchDialog.show();
                }
            }
        }
    };

    /**
     * 账户切换弹窗回调
     */
    private AccountSwitchDialog.OnAccountSelectedListener accountSelectedListener = new AccountSwitchDialog.OnAccountSelectedListener() {
        @Override
        public void onAccountSelected(TradeAccount tradeAccount) {
            switchAccount(tradeAccount);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    private View.OnClickListener ipoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.track(new TrackEvent(1530, 4));
            String url = UrlBuilder.build("/stock/ipo");
            // The current aid, not this screen's selected account, is appended as an aid query
            // parameter, and only when non-empty.
            if (!TextUtils.isEmpty(TradeHelper2.getCurrentAid())) {
                url = url + "?aid=" + TradeHelper2.getCurrentAid();
            }
            UrlRouter.open(url, getContext());
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            sendPageEvent(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // 发送滑动事件
    private void sendPageEvent(int position) {
        int value;
        // Page 0 reports 1, page 1 reports 2, and any other page reports 3.
        switch (position) {
            case 0:
                value = 1;
                break;
            case 1:
                value = 2;
                break;
            default:
                value = 3;
                break;
        }
        EventTracker.trackAction(1530, value);
    }


    //==================================== ViewPager 适配器 ====================================

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getItemInstance(position);
        }

        /**
         * FragmentPagerAdapter reuses fragments it finds in the fragment manager without calling
         * getItem, for example after recreation; recording them here keeps the fragments array
         * pointing at the live children.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragments == null) {
                fragments = new Fragment[tabTitles.length];
            }
            // Positions beyond the title count are not stored.
            if (position < fragments.length) {
                fragments[position] = fragment;
            }
            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within the titles array; with 3 titles, position 4 gives
            // title 1.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        private Fragment getItemInstance(int position) {
            if (fragments == null) {
                fragments = new Fragment[tabTitles.length];
            }
            // An existing entry is returned as is, so each position builds its fragment once with
            // the account current at that time.
            if (fragments[position] == null) {
                // Positions 0 and 1 become subscription lists of types 1 and 2, position 2 the
                // order list; any other position returns null.
                if (position == 0) {
                    fragments[0] = NewStockSubscribeFragment.newInstance(1, account);
                } else if (position == 1) {
                    fragments[1] = NewStockSubscribeFragment.newInstance(2, account);
                } else if (position == 2) {
                    fragments[2] = TradeOrderFragment.newInstance(account);
                }
            }
            return fragments[position];
        }
    }
}
