package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.fund.FundTabFragment;
import com.sollenex.temp.BaseFragment;

/**
 * Stock half of the quotes centre: the stock/fund switch, whose fund button reports the change
 * through the listener, above the chosen market. The market pages (QuoteCenterFragment) are
 * not built yet, so the market shows by its name.
 */
public class QuotesCenterFragment extends BaseFragment {

    private FundTabFragment.OnTypeChangeListener listener;
    private String market;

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
        showMarket();
    }

    /** The market tab to show; null keeps the current one. */
    public void selectTab(String type) {
        if (type != null) {
            market = type;
        }
        showMarket();
    }

    private void showMarket() {
        TextView marketView = findViewByIdSafe(R.id.quotes_center_market);
        if (marketView != null) {
            marketView.setText(TextUtils.isEmpty(market) ? getString(R.string.quotes_center_default_market) : market);
        }
    }

    /** Nothing to release: the page holds no timer or request. */
    public void onCleanup() {
    }
}
