/*
 * Hosts two child fragments in one container, switched by a button group: position 0 shows the
 * executives' introduction and position 1 shows their holding changes. Each child is created on
 * its first selection, added with a tag and then shown while the other is hidden. The title click
 * opens F10CompanyControllerActivity with the quote. The showAll argument is inverted into each
 * child's easy flag, and refresh reloads whichever children exist.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import org.jetbrains.annotations.NotNull;

public class CompanyControllerFragment extends BaseFragment {

    private StockQuote quote;
    /**
     * False unless the two-argument factory passed true; children receive !showAll, so the default
     * gives them easy, capped lists.
     */
    private boolean showAll;
    private SNBTabSwitchButtonGroup switchGroup;
    ManagerHoldingFragment holdingFragment;
    CompanyIntroductionFragment introFragment;



    /**
     * showAll shows the sections' full lists; by default (and with false) they show the easy mode.
     */
    public static CompanyControllerFragment newInstance(StockQuote quote, boolean showAll) {
        // The single-argument factory has already attached a Bundle, so getArguments() is non-null
        // here and the flag is added to it.
        CompanyControllerFragment fragment = newInstance(quote);
        fragment.getArguments().putBoolean("isAll", showAll);
        return fragment;
    }

    public static CompanyControllerFragment newInstance(StockQuote quote) {

        CompanyControllerFragment fragment = new CompanyControllerFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            // A missing "isAll" key reads as false.
            showAll = getArguments().getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_company_controller, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitleView = (TabTitleView) findViewByIdSafe(R.id.tab_title);
        // The title click passes the quote to the full controller activity as an extra and records
        // a tracking event with the bar name.
        tabTitleView.setTitle("公司高管", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10CompanyControllerActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.addProperty("bar_name", "公司高管");
                EventTracker.track(trackEvent);
            }
        });


        switchGroup = (SNBTabSwitchButtonGroup) findViewByIdSafe(R.id.switch_button);
        // Children are looked up by the tags used when adding them, so a recreated host reuses
        // existing children instead of adding duplicates.
        introFragment = (CompanyIntroductionFragment) getChildFragmentManager().findFragmentByTag("intro");
        holdingFragment = (ManagerHoldingFragment) getChildFragmentManager().findFragmentByTag("holding");
        switchGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String text, int position) {
                // Without a quote no child is created and no tracking event is sent.
                if (quote == null) {
                    return;
                }
                String tabName = "";
                if (position == 0) {

                    // Each step is its own committed transaction: add if new, hide the other
                    // child, show this one; e.g. the first tap on position 1 adds the holding
                    // child, hides intro if present, then shows holding.
                    if (introFragment == null) {
                        introFragment = CompanyIntroductionFragment.newInstance(quote, !showAll);
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, introFragment, "intro").commit();
                    }
                    if (holdingFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(holdingFragment).commit();
                    }
                    getChildFragmentManager().beginTransaction().show(introFragment).commit();
                    tabName = "高管简介";
                } else if (position == 1) {
                    if (holdingFragment == null) {
                        holdingFragment = ManagerHoldingFragment.newInstance(quote, !showAll);
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, holdingFragment, "holding").commit();
                    }
                    if (introFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(introFragment).commit();
                    }
                    getChildFragmentManager().beginTransaction().show(holdingFragment).commit();
                    tabName = "高管增减持";
                }

                // Sent on every click that has a quote, including positions other than 0 and 1,
                // where tabName stays empty.
                TrackEvent trackEvent = new TrackEvent(1600, 92);
                trackEvent.addProperty("tab_name", tabName);
                EventTracker.track(trackEvent);
            }
        });

        //默认选中高管简介
        switchGroup.selectItem(0);
    }

    /**
     * Only children already created are reloaded; a tab that was never opened has no fragment and
     * is skipped.
     */
    public void refresh(){
        if(introFragment != null){
            introFragment.loadData();
        }

        if(holdingFragment != null){
            holdingFragment.loadData();
        }
    }
}
