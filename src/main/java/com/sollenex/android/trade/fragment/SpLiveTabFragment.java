/*
 * Hosts two tabs, a live feed and a ranking, which share the container R.id.list_content. It also
 * wires four entry actions and two top-stock panels, filled with top buy and top sell stocks. Tabs
 * are child fragments that are found by tag and added once, then switched with show and hide, so
 * the live feed gets onHiddenChanged calls. A TopStockPresenter loads the panels on resume and
 * calls refreshRanking on pause. It sends results back through showTopStocks, showMessage and
 * showSearchResult, the last of which offers a dialog of names mapped to URLs.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.trade.contract.SpTopStockContract;
import com.sollenex.android.trade.live.TopStockPresenter;
import com.sollenex.android.trade.model.SpTopStock;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 包含两个tab直播和排名
 * 底下有四个入口
 */
public class SpLiveTabFragment extends PresenterFragment implements SpTopStockContract.SpTopStockView {

    /**
     * These fields are reset from the child fragment manager on every switchTab call, so they
     * always point at the attached instances.
     */
    private LiveStudioFragment liveStudioFragment = null;
    private SpRankFragment rankFragment = null;

    private View liveStudioTab = null;
    private View rankTab = null;

    private View topBuyView = null;
    private View topSellView = null;

    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    public SpTopStockContract.SpTopStockPresenter newPresenter() {
        return new TopStockPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to event id 1003 during creation, before any view exists.
        subscribeEvent(1003);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_sp_live, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppBaseActivity) getActivity()).getSupportActionBar().hide();
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        liveStudioTab = findView(R.id.live_studio_tab);
        rankTab = findView(R.id.rank_tab);
        liveStudioTab.setOnClickListener(tabClickListener);
        rankTab.setOnClickListener(tabClickListener);

        findView(R.id.action_join).setOnClickListener(actionClickListener);
        findView(R.id.action_discuss).setOnClickListener(actionClickListener);
        findView(R.id.action_my_sp).setOnClickListener(actionClickListener);
        findView(R.id.action_shake).setOnClickListener(actionClickListener);

        topBuyView = findView(R.id.top_buy);
        topSellView = findView(R.id.top_sell);

        ((TextView) topBuyView.findViewById(R.id.top_type)).setText(R.string.sp_top_buy);
        ((TextView) topSellView.findViewById(R.id.top_type)).setText(R.string.sp_top_sell);
        // Only the argument value "rank" opens the ranking tab; missing arguments or any other
        // value open the live tab.
        if (getArguments() != null && "rank".equals(getArguments().getString("extra_show_tab"))) {
            switchTab(rankTab);
        } else {
            switchTab(liveStudioTab);
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchTab(v);
        }
    };

    /**
     * Looks up both children by tag instead of trusting the fields, so fragments restored by the
     * manager are reused rather than added twice. The first visit to a tab adds it; later visits
     * show and attach it, while the other tab is hidden, not removed. Any view that is not one of
     * the two tabs commits an empty transaction.
     */
    private void switchTab(View v) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        liveStudioFragment = (LiveStudioFragment) getChildFragmentManager().findFragmentByTag("fragment_tag_live_studio");
        rankFragment = (SpRankFragment) getChildFragmentManager().findFragmentByTag("fragment_tag_rank");
        if (v == liveStudioTab) {
            liveStudioTab.setSelected(true);
            rankTab.setSelected(false);
            if (liveStudioFragment == null) {
                liveStudioFragment = LiveStudioFragment.newInstance();
                ft.add(R.id.list_content, liveStudioFragment, "fragment_tag_live_studio");
            } else {
                ft.show(liveStudioFragment);
                ft.attach(liveStudioFragment);
            }
            if (rankFragment != null) {
                ft.hide(rankFragment);
            }
            EventTracker.track(3405, 5);
        } else if (v == rankTab) {
            liveStudioTab.setSelected(false);
            rankTab.setSelected(true);
            if (rankFragment == null) {
                rankFragment = SpRankFragment.newInstance();
                ft.add(R.id.list_content, rankFragment, "fragment_tag_rank");
            } else {
                ft.show(rankFragment);
                ft.attach(rankFragment);
            }
            if (liveStudioFragment != null) {
                ft.hide(liveStudioFragment);
            }
            EventTracker.track(3405, 6);
        }
        ft.commit();
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each entry routes or acts, then logs its own index (1 to 4) under tracking id 3405;
            // tab switches log 5 and 6.
            if (v.getId() == R.id.action_join) {
                UrlRouter.route(UrlBuilder.build("/broker/event/realcontest"), getContext());
                EventTracker.track(3405, 1);
            } else if (v.getId() == R.id.action_discuss) {
                UrlRouter.route(UrlBuilder.build("/k?q=%23实盘讨论%23"), getContext());
                EventTracker.track(3405, 2);
            } else if (v.getId() == R.id.action_my_sp) {
                // Anonymous users are sent to login instead of triggering loadMoreStocks.
                if (AccountManager.getInstance().isAnonymous()) {
                    LoginRouter.login(getActivity());
                } else {
                    ((SpTopStockContract.SpTopStockPresenter) presenter).loadMoreStocks();
                }
                EventTracker.track(3405, 3);
            } else if (v.getId() == R.id.action_shake) {
                UrlRouter.route(UrlBuilder.build("/broker/event/shakepk"), getContext());
                EventTracker.track(3405, 4);
            }
        }
    };




    @Override
    public void showTopStocks(List<SpTopStock> topBuyStocks, List<SpTopStock> topSellStocks) {
        // Each panel is filled only when its list has at least 3 items, because bindTopStocks
        // reads indices 0 to 2; a null or shorter list leaves the panel unchanged.
        if (topBuyStocks != null && topBuyStocks.size() >= 3) {
            bindTopStocks(topBuyStocks, topBuyView);
        }

        if (topSellStocks != null && topSellStocks.size() >= 3) {
            bindTopStocks(topSellStocks, topSellView);
        }
    }

    @Override
    public void showMessage(String url) {
        //跳转url
        UrlRouter.route(url, getContext());
    }

    @Override
    public void showSearchResult(String tip, Map<String, String> nameToToken) {
        // Map keys become button or item labels, and the values are their URLs; both lists come
        // from the same map and are paired by position.
        List<String> tokens = new ArrayList<>(nameToToken.keySet());
        final List<String> urls = new ArrayList<>(nameToToken.values());

        CommonDialog commonDialog;
        // With a single result, only the right button routes, to the only URL. An empty map takes the
        // list branch below.
        if (nameToToken.size() == 1) {
            commonDialog = CommonDialog.create(getActivity()
                    , new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void click(CommonDialog dialog, int position) {
                            // Only the right button routes; the left one shows the cancel label
                            // and has no action here.
                            if (position == CommonDialog.RIGHT) {
                                UrlRouter.route(urls.get(0), getContext());
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel))
                    .setPositiveButton(tokens.get(0));
            commonDialog.show();
        } else {
            // Cancel is added last, so its position equals urls.size() and fails the check below.
            // For example, with 3 results, positions 0 to 2 route and position 3 only closes the
            // dialog.
            tokens.add(getString(R.string.cancel));

            commonDialog = CommonDialog.create(getActivity()
                    , new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void click(CommonDialog dialog, int position) {
                            if (position <= urls.size() - 1) {
                                UrlRouter.route(urls.get(position), getContext());
                            }
                            dialog.dismiss();
                        }
                    });
            commonDialog.setItems(tokens);
        }

        // Both branches end by setting a cancelable dialog with the tip as its centred message
        // under a fixed title.
        commonDialog.setCancelable(true);
        commonDialog.setTitle(getString(R.string.tip))
                .setMessage(tip)
                .setMessageGravity(Gravity.CENTER)
                .show();
    }

    /**
     * Writes the first three names and formatted percentages into the fixed rows of the given
     * panel.
     */
    private void bindTopStocks(List<SpTopStock> stocks, View view) {
        ((TextView) view.findViewById(R.id.top_one_stock_name)).setText(stocks.get(0).getName());
        ((TextView) view.findViewById(R.id.top_one_stock_percentage)).setText(NumberFormatUtil.formatPercent(stocks.get(0).getPercentage()));

        ((TextView) view.findViewById(R.id.top_two_stock_name)).setText(stocks.get(1).getName());
        ((TextView) view.findViewById(R.id.top_two_stock_percentage)).setText(NumberFormatUtil.formatPercent(stocks.get(1).getPercentage()));

        ((TextView) view.findViewById(R.id.top_three_stock_name)).setText(stocks.get(2).getName());
        ((TextView) view.findViewById(R.id.top_three_stock_percentage)).setText(NumberFormatUtil.formatPercent(stocks.get(2).getPercentage()));
    }

    @Override
    public void onPause() {
        ((SpTopStockContract.SpTopStockPresenter) presenter).refreshRanking();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SpTopStockContract.SpTopStockPresenter) presenter).loadTopStocks();
    }
}
