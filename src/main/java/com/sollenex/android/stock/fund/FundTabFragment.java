/*
 * Hosts two child fragments in one FrameLayout and shows either the quotes centre or the fund
 * centre, depending on currentType. showFragment finds the children by tag, hides the other one
 * and adds or shows the current one in a single transaction. Each child gets a listener that
 * stores the new type and runs showFragment again, so the children drive switching. selectTab
 * stores the requested tab; it is applied to the visible child at once and again on every later
 * showFragment.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.temp.BaseFragment;
import com.sollenex.android.stock.fragment.QuotesCenterFragment;
import com.sollenex.temp.BaseFragment.FragmentCallback;

public class FundTabFragment extends BaseFragment implements FragmentCallback {
    public FundTabFragment() {

    }

    @Override
    public void onCleanup() {
        // Cleanup is forwarded only to the quotes child.
        if (quotesFragment != null) {
            quotesFragment.onCleanup();
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("quote");
    }

    private View rootView;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The FrameLayout and the first showFragment run only once per instance. Later calls
        // detach the same view from its old parent so it can be attached again.
        if (rootView == null) {
            rootView = new FrameLayout(getContext());
            rootView.setId(R.id.root_view);
            showFragment();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Starts as 'type_stock', so the first showFragment shows the quotes centre. Values are
     * compared ignoring case; any other value commits a transaction that changes nothing.
     */
    String currentType = "type_stock";
    FundCenterFragment fundFragment;
    QuotesCenterFragment quotesFragment;

    public void showFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Looking children up by tag reuses fragments the child manager already holds, so existing
        // children are not added twice.
        quotesFragment = (QuotesCenterFragment) getChildFragmentManager().findFragmentByTag("type_stock");
        fundFragment = (FundCenterFragment) getChildFragmentManager().findFragmentByTag("type_fund");

        if ("type_stock".equalsIgnoreCase(currentType)) {
            if (fundFragment!= null) {
                ft.hide(fundFragment);
            }

            if (quotesFragment == null) {
                quotesFragment = new QuotesCenterFragment();
                ft.add(R.id.root_view, quotesFragment, "type_stock");
            } else {
                ft.show(quotesFragment);
                ft.attach(quotesFragment);
            }
            quotesFragment.setListener(new OnTypeChangeListener() {
                @Override
                public void onTypeChanged(String type) {
                    currentType = type;
                    showFragment();
                }
            });
            // The stored tab reaches the quotes child through selectTab, while the fund child
            // receives it through setUnreadCount.
            quotesFragment.selectTab(selectedTab);
        } else if ("type_fund".equalsIgnoreCase(currentType)) {
            if (quotesFragment != null) {
                ft.hide(quotesFragment);
            }

            if (fundFragment == null) {
                fundFragment = new FundCenterFragment();
                ft.add(R.id.root_view, fundFragment, "type_fund");
            } else {
                ft.show(fundFragment);
                ft.attach(fundFragment);
            }
            fundFragment.setListener(new OnTypeChangeListener() {
                @Override
                public void onTypeChanged(String type) {
                    EventTracker.track(new TrackEvent(2800, 110));
                    currentType = type;
                    showFragment();
                }
            });
            fundFragment.setUnreadCount(selectedTab);
        }
        ft.commit();
    }

    /**
     * Stays null until selectTab is called. A tab chosen before the children exist is applied
     * later by showFragment.
     */
    String selectedTab;

    public void selectTab(String type) {
        selectedTab= type;
        // Forwards to whichever child is not hidden. If neither child exists yet, only the stored
        // value changes.
        if (quotesFragment != null && !quotesFragment.isHidden()) {
            quotesFragment.selectTab(type);
        } else if (fundFragment != null && !fundFragment.isHidden()) {
            fundFragment.setUnreadCount(type);
        }
    }

    public interface OnTypeChangeListener {
        void onTypeChanged(String type);
    }
}
