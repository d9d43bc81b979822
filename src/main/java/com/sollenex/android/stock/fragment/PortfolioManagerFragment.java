/*
 * Hosts two editing tabs for a portfolio page and closes the host activity once two
 * EditFinishEvents have arrived. onViewCreated reads the category, portfolio and group name from
 * the arguments, titles the first tab by category, builds both child fragments and shows the
 * first. Each tab switch runs one transaction that hides the other tab and shows or adds the
 * selected one. The close button asks both tabs to finish; an EventBus subscription, registered in
 * onViewCreated and dropped in onDestroyView, counts the finish events.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.commonui.widget.IndicatorTabView;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.temp.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

public class PortfolioManagerFragment extends BaseFragment implements IndicatorTabLayout.OnTabChangeListener {

    /**
     * Indexed by tab position, with 0 as the stock editor and 1 as PortfolioFragment2;
     * sendPageEvent looks fragments up here.
     */
    private BaseFragment[] tabFragments = new BaseFragment[2];
    private IndicatorTabLayout tabLayout;
    EditPortfolioStockFragment firstTabFragment;
    PortfolioFragment2 secondTabFragment;
    private int category;
    private String groupName;
    /**
     * Counts EditFinishEvent posts; the activity closes when the count reaches exactly 2, and it
     * is never reset.
     */
    private int editFinishCount = 0;
    private Portfolio portfolio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portflio, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);

        // getArguments() must be non-null here. Category values other than 1, 2 or 3 leave the
        // first tab with the title from its layout.
        category = getArguments().getInt("extra_category");
        portfolio = getArguments().getParcelable("extra_portfolio");
        groupName = getArguments().getString("extra_group_name");


        tabLayout = (IndicatorTabLayout) findViewByIdSafe(R.id.indicatorTabLayout);
        IndicatorTabView title1 = (IndicatorTabView) findViewByIdSafe(R.id.title1);
        tabLayout.selectTab(0);
        tabLayout.setOnTabChangeListener(this);

        if (category == 1) {
            title1.setText("管理本页股票");
        } else if (category == 2) {
            title1.setText("管理本页基金");
        } else if (category == 3) {
            title1.setText("管理本页组合");
        }

        firstTabFragment = new EditPortfolioStockFragment();
        secondTabFragment = new PortfolioFragment2();

        Bundle bundleFirst = new Bundle();
        bundleFirst.putInt("extra_category", category);
        bundleFirst.putParcelable("extra_portfolio", portfolio);
        bundleFirst.putString("extra_group_name", groupName);
        firstTabFragment.setArguments(bundleFirst);

        Bundle bundleSecond = new Bundle();
        // The second tab reads the category under a different key than the first tab does.
        bundleSecond.putInt("extra_portfolio_category", category);
        secondTabFragment.setArguments(bundleSecond);

        tabFragments[0] = firstTabFragment;
        tabFragments[1] = secondTabFragment;

        // This must run after tabFragments is filled, since sendPageEvent indexes into the array.
        sendPageEvent(0);

        findViewByIdSafe(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both tabs are told to finish, but the activity closes only in
                // receiveEditFinishEvent once two events have arrived.
                firstTabFragment.saveChanges();
                secondTabFragment.finishEditing();
            }
        });
    }

    private void sendPageEvent(int position) {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        BaseFragment selectFragment = tabFragments[position];
        // Only fragments already added are hidden. The selected one is shown if already added and
        // added otherwise, so each tab is created on first selection and kept afterwards.
        for (int i = 0; i < tabFragments.length; i++) {
            BaseFragment fragment = tabFragments[i];
            if (fragment.isAdded() && fragment != selectFragment) {
                transaction.hide(fragment);
            }
        }

        if (selectFragment.isAdded()) {
            transaction.show(selectFragment);
        } else {
            transaction.add(R.id.portfolio_manager_container, selectFragment);
        }

        transaction.commit();
    }

    @Override
    public void onTabChanged(String title, int position) {
        sendPageEvent(position);
    }

    @Subscribe
    public void receiveEditFinishEvent(EditFinishEvent event) {
        editFinishCount += 1;
        // The == check means any events after the second do nothing.
        if (editFinishCount == 2) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
        }
    }

    public static class EditFinishEvent {
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


}
