/*
 * Shows a US stock's institutional holdings as a four-column list: holder, shares held, share of
 * total shares, and a colored change ratio. onCreateView reads the quote and the full/compact flag
 * from the arguments, and onViewCreated sets up the views and calls loadHoldings. The response
 * goes through buildRows, which trims to five rows in compact mode and turns null fields into
 * "--". The title bar gets its text only after a non-empty response.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.USF10CompanyHoldDetail;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UsHoldFragment extends BaseFragment {

    private StockQuote quote;
    private CommonInfoListView listView;

    private boolean showAll;
    private TabTitleView titleView;

    /**
     * Stores the quote and the full/compact flag under the keys that onCreateView reads back.
     */
    public static UsHoldFragment newInstance(StockQuote quote, boolean showAll) {

        UsHoldFragment fragment = new UsHoldFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", showAll);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            showAll = getArguments().getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_us_company_hold, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        titleView = findViewByIdSafe(R.id.us_company_hold_tab_title);
        listView = findViewByIdSafe(R.id.us_company_hold_list_view);
        listView.setContentTextSize(13);
        listView.setTitleTextSize(13);
        loadHoldings();
    }

    public void loadHoldings() {
        // Without a quote, no request is made and the title and list stay unset.
        if (quote == null) {
            return;
        }

        // Errors and empty results leave the title and list unchanged. On success the title is set
        // with data.getEd() as its second text and with no click listener.
        ApiManager.getHttpClient().getUSF10CompanyHoldDetail(quote.symbol, new ClientCallback<USF10CompanyHoldDetail>(this) {
            @Override
            public void onResponse(USF10CompanyHoldDetail data) {
                if (data.getItems() != null && data.getItems().size() > 0) {
                    titleView.setupTitle("机构持仓明细", data.getEd(), false, null);
                    listView.setData(buildRows(data.getItems()));
                }
            }

            @Override
            public void onError(SNBFClientException exception) {

            }
        });
    }

    private CharSequence[][] buildRows(List<USF10CompanyHoldDetail.ItemsBean> itemsBeans) {
        // Compact mode keeps at most the first five holders; 8 items yield 5 rows.
        if (!showAll && itemsBeans.size() > 5) {
            itemsBeans = itemsBeans.subList(0, 5);
        }

        CharSequence[][] rows = new CharSequence[itemsBeans.size()][];
        for (int i = 0; i < itemsBeans.size(); i++) {
            USF10CompanyHoldDetail.ItemsBean data = itemsBeans.get(i);
            CharSequence[] row = new CharSequence[4];
            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    row[j] = data.getOrg_holder() == null ? "--" : data.getOrg_holder();
                } else if (j == 1) {
                    // The held amount goes through formatAmount, and both ratios below are
                    // formatted to 2 decimals.
                    row[j] = data.getHeld_num() == null ? "--" : NumberFormatUtil.formatAmount(data.getHeld_num());
                } else if (j == 2) {
                    row[j] = data.getTo_total_shares_ratio() == null ? "--" : NumberFormatUtil.formatPercent(data.getTo_total_shares_ratio(), 2);
                } else if (j == 3) {
                    // The change column is a colored span. A ChartColorUtil, created from the
                    // current context for each row, picks the color from the raw change value.
                    row[j] = data.getChg_ratio() == null ? "--" : colorize(NumberFormatUtil.formatChangePercent(data.getChg_ratio(), 2), new ChartColorUtil(getContext()).getColor(data.getChg_ratio()));
                }
            }
            rows[i] = row;
        }
        return rows;
    }

    /**
     * Applies one foreground color span over the whole text. SPAN_EXCLUSIVE_EXCLUSIVE means text
     * later inserted at either end does not take the color.
     */
    private CharSequence colorize(String text, int color) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
