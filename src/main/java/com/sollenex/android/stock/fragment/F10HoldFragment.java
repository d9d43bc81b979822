/*
 * Shows the institutional holdings section for one stock quote. The quote arrives through the
 * fragment arguments and is read back in onCreateView; onViewCreated then wires the title bar and
 * adds F10CompanyHoldChildFragment, which draws the charts. The title click opens
 * F10CompanyHoldActivity with the same quote and records a tracking event. refreshByQuoteType only
 * has an effect after the child has been added.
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
import com.sollenex.android.stock.F10CompanyHoldActivity;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.common.StockTypeUtils;

import org.jetbrains.annotations.NotNull;

public class F10HoldFragment extends BaseFragment {

    private F10CompanyHoldChildFragment holdFragment;
    private StockQuote quote;

    /**
     * Stores the quote under the "quote" key, which onCreateView reads back; without this factory
     * the fragment never gets a quote.
     */
    public static F10HoldFragment newInstance(StockQuote quote) {
        F10HoldFragment fragment = new F10HoldFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        View view = inflater.inflate(R.layout.fragment_f10_hold, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitleView = (TabTitleView) findViewByIdSafe(R.id.tab_title);
        tabTitleView.setTitle("机构持仓", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10CompanyHoldActivity.class);
                // Passes the quote read from the arguments, which stays null if the fragment was
                // created without them.
                intent.putExtra("quote", F10HoldFragment.this.quote);
                startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.addProperty("bar_name", "机构持仓");
                EventTracker.track(trackEvent);
            }
        });
        StockQuote stockQuote = this.quote;
        // Without a quote no child is added, so holdFragment stays null and refreshByQuoteType
        // does nothing.
        if (stockQuote == null) {
            return;
        }
        holdFragment = F10CompanyHoldChildFragment.newInstance(stockQuote, true);
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_container, holdFragment)
                .show(holdFragment)
                .commit();
    }

    public void refreshByQuoteType() {
        if (holdFragment != null) {
            // The quote is non-null here, because holdFragment is only created once a quote is
            // present. US stocks use a separate chart loader; every other type uses loadHoldChart.
            if (StockTypeUtils.isUsStock(quote.type)) {
                holdFragment.loadUsHoldChart();
            } else {
                holdFragment.loadHoldChart();
            }
        }
    }
}
