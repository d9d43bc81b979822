/*
 * Hosts three tabs for a stock's dividend, additional issuance and allotment records, under a
 * title whose click opens the full dividend activity. The quote and a show-all flag come from the
 * arguments. onViewCreated binds the title and then, only when a quote is present, wires the
 * switch group and selects the first tab. Each tab click creates that tab's child fragment on
 * first use and adds it to the shared container, hides the other two and shows the chosen one, so
 * at most three children exist and each keeps its loaded data between switches. Children receive
 * the inverse of showAll as their compact flag, and refreshChildren reloads whichever children
 * exist.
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
import com.sollenex.android.stock.F10DividendActivity;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import org.jetbrains.annotations.NotNull;

/**
 * 分红融资
 */
public class DividendFragment extends BaseFragment {

    private StockQuote quote;
    /**
     * True gives the children their full lists; it stays false when the fragment is built through
     * the one-argument newInstance or has no arguments.
     */
    private boolean showAll;

    private SNBTabSwitchButtonGroup switchGroup;

    private DividendChildFragment dividendFragment;
    private AdditionsFragment issueFragment;
    private AllotFragment rightsFragment;

    /**
     * showAll shows the sections' full lists; by default (and with false) they show the easy mode.
     */
    public static DividendFragment newInstance(StockQuote quote, boolean showAll) {
        // Builds the base arguments first and then adds "isAll" to that same bundle, so both keys
        // travel together.
        DividendFragment fragment = newInstance(quote);
        fragment.getArguments().putBoolean("isAll", showAll);
        return fragment;
    }

    public static DividendFragment newInstance(StockQuote quote) {
        DividendFragment fragment = new DividendFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            // getBoolean returns false when "isAll" was never put.
            showAll = getArguments().getBoolean("isAll");
        }

        return inflater.inflate(R.layout.fragment_f10_dividend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {

        TabTitleView tabTitle = (TabTitleView) findViewByIdSafe(R.id.tab_title);
        // The title click passes the quote to the dividend activity and records a tracking event
        // that names this bar.
        tabTitle.bind("分红融资", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10DividendActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);

                TrackEvent tackEvent = new TrackEvent(1600, 89);
                tackEvent.addProperty("bar_name", "分红融资");
                EventTracker.track(tackEvent);
            }
        });

        // Without a quote the title is still bound, but no tabs are wired or selected, so the
        // container stays empty.
        if (quote == null) {
            return;
        }
        switchGroup = (SNBTabSwitchButtonGroup) findViewByIdSafe(R.id.switch_button);
        switchGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String tag, int index) {
                if ( quote == null )
                    return;
                // Indexes 0, 1 and 2 map to dividend, additions and allotment; any other index
                // does nothing.
                if (index == 0) {
                    if (dividendFragment == null) {
                        // The compact flag is !showAll, so a fragment built without "isAll" shows
                        // its children in compact mode.
                        dividendFragment = DividendChildFragment.newInstance(quote, !showAll);
                        // Created and added only once; later clicks reuse this instance and keep
                        // its data.
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, dividendFragment).commit();
                    }
                    if (issueFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(issueFragment).commit();
                    }
                    if (rightsFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(rightsFragment).commit();
                    }
                    // Each hide and show commits its own transaction, in this order, after the
                    // add.
                    getChildFragmentManager().beginTransaction().show(dividendFragment).commit();
                    trackTab("分红");
                } else if (index == 1) {
                    if (issueFragment == null) {
                        issueFragment = AdditionsFragment.newInstance(quote, !showAll);
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, issueFragment).commit();
                    }
                    if (dividendFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(dividendFragment).commit();
                    }
                    if (rightsFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(rightsFragment).commit();
                    }
                    getChildFragmentManager().beginTransaction().show(issueFragment).commit();
                    trackTab("增发");
                } else if (index == 2) {
                    if (rightsFragment == null) {
                        rightsFragment = AllotFragment.newInstance(quote, !showAll);
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, rightsFragment).commit();
                    }
                    if (dividendFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(dividendFragment).commit();
                    }
                    if (issueFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(issueFragment).commit();
                    }
                    getChildFragmentManager().beginTransaction().show(rightsFragment).commit();
                    trackTab("配股");
                }
            }
        });

        // default 0
        switchGroup.selectItem(0);

    }

    /**
     * Every tab switch, including the initial selection, reports the tab's label.
     */
    private void trackTab(String name) {
        TrackEvent tackEvent = new TrackEvent(1600, 115);
        tackEvent.addProperty("tab_name", name);
        EventTracker.track(tackEvent);
    }

    /**
     * Children that were never opened are null and are skipped.
     */
    public void refreshChildren() {
        if ( dividendFragment != null )
            dividendFragment.loadData();
        if ( issueFragment != null )
            issueFragment.refresh();
        if ( rightsFragment != null )
            rightsFragment.refresh();
    }
}
