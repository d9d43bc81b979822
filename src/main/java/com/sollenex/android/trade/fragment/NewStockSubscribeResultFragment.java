/*
 * Shows one row per submitted order using the entries NewStockSubscribeFragment passes under
 * "arg_subscribable_stocks". onCreate scans the list for any failed entry to pick the header icon.
 * showResults then inflates a row per entry with its name, code, and either a success text or the
 * server's failure message.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class NewStockSubscribeResultFragment extends BaseFragment {
    private ArrayList<SubscribableStock> stocks = null;
    private boolean hasFailure = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(getString(R.string.trade_subscribe_result_title));
        // getArguments must be non-null here, so the fragment has to be created with a bundle.
        stocks = getArguments().getParcelableArrayList("arg_subscribable_stocks");
        // A null or empty list leaves hasFailure false, so the success icon is shown.
        if (stocks != null && stocks.size() > 0) {
            for (SubscribableStock stock : stocks) {
                if (!stock.isDelegateSucceed()) {
                    hasFailure = true;
                }
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_new_stock_subscribe_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView resultImage = (ImageView) findViewByIdSafe(R.id.result_image);
        resultImage.setImageResource(hasFailure ? R.drawable.icon_failed : R.drawable.icon_success);

        findViewByIdSafe(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        showResults();
    }

    private void showResults() {
        if (stocks == null || stocks.size() == 0) {
            return;
        }
        LinearLayout layout = (LinearLayout) findViewByIdSafe(R.id.subscribe_stocks_state_container);
        // Old rows are cleared first, so a second call does not duplicate them.
        layout.removeAllViews();
        for (SubscribableStock stock : stocks) {
            layout.addView(createResultItemView(stock));
        }
    }

    private View createResultItemView(SubscribableStock stock) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.trade_new_stock_subscribe_result_item, null, false);
        ((TextView) view.findViewById(R.id.stock_name))
                .setText(String.format("%s(%s)", stock.getName(), stock.getOnlSubcode()));
        TextView state = (TextView) view.findViewById(R.id.delegate_state);
        // Failed rows show the server message stored by NewStockSubscribeFragment in yellow.
        // Succeeded rows use the theme text color.
        state.setText(stock.isDelegateSucceed() ? getString(R.string.trade_subscribe_delegate_succeed) :
                stock.getDelegateFailedMessage());
        state.setTextColor(stock.isDelegateSucceed() ? ResourceUtils.getThemeColor(R.attr.attr_blk_level1, getActivity()) :
                ResourceUtils.getColor(R.color.primary_yellow));
        return view;
    }
}
