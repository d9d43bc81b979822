package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.stock.fund.FundTabFragment;
import com.sollenex.temp.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Arrays;

/**
 * Stock half of the quotes centre: the stock/fund switch, whose fund button reports the change
 * through the listener, above the market pages: each market's quote centre
 * (QuoteCenterFragment), then the plates, the bond and the OC lists, under a tab strip.
 */
public class QuotesCenterFragment extends BaseFragment {

    private FundTabFragment.OnTypeChangeListener listener;
    private String market;
    private static final String[] MARKETS = {"CN", "HK", "US", "GGT", "KCB"};
    private ViewPager pager;

    public void setListener(FundTabFragment.OnTypeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quotes_center_fragment, container, false);
        view.findViewById(R.id.page_type_stock).setSelected(true);
        view.findViewById(R.id.page_type_fund).setSelected(false);
        view.findViewById(R.id.page_type_fund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTypeChanged("type_fund");
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String[] titles = getResources().getStringArray(R.array.qcfrag_market_tabs);
        pager = view.findViewById(R.id.quotes_center_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position < MARKETS.length) {
                    return QuoteCenterFragment.Companion.newInstance(MARKETS[position]);
                }
                if (position == MARKETS.length) {
                    return new QuotePlateFragment();
                }
                return QuoteCenterListFragment.Companion.newInstance(position == MARKETS.length + 1 ? "LIST_TYPE_BOND" : "LIST_TYPE_OC");
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            // A market page stays attached once made: a rebuilt view would load its live top
            // lists again, which append to the rows they hold.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (position >= MARKETS.length) {
                    super.destroyItem(container, position, object);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabPageIndicator) view.findViewById(R.id.quotes_center_indicator)).setViewPager(pager);
        showMarket();
    }

    /** The market tab to show; null keeps the current one. */
    public void selectTab(String type) {
        if (type != null) {
            market = type;
        }
        showMarket();
    }

    /** Shows the page of the market ("CN", "HK", "US", "GGT", "KCB"); another keeps the current page. */
    private void showMarket() {
        int page = Arrays.asList(MARKETS).indexOf(market);
        if (pager != null && page >= 0) {
            pager.setCurrentItem(page);
        }
    }

    /** Nothing to release: the page holds no timer or request. */
    public void onCleanup() {
    }
}
