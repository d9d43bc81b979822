/*
 * Shows a US stock's dividend records as a three-column list: explanation, ex-right date and
 * payment date. onCreateView reads the quote and a full/compact flag from the arguments, and
 * onViewCreated sets up the title bar and list and starts loadDividends. The response goes through
 * buildRows, which trims to five rows in compact mode. The title bar's click opens the full
 * dividend screen for the same quote.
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
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10DividendActivity;
import com.sollenex.android.stock.model.USF10Dividend;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UsDividendFragment extends BaseFragment {

    private StockQuote quote;
    private CommonInfoListView listView;
    private boolean showAll;


    /**
     * Stores the quote and the full/compact flag under the keys that onCreateView reads back, so
     * the key names must match there.
     */
    public static UsDividendFragment newInstance(StockQuote quote, boolean showAll) {

        UsDividendFragment fragment = new UsDividendFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote",quote);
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
        return inflater.inflate(R.layout.fragment_f10_us_dividend,container,false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitleView = findViewByIdSafe(R.id.us_dividend_tab_title);
        // In full mode the title bar is hidden, and with it the link to the full dividend screen.
        tabTitleView.setVisibility(showAll?View.GONE:View.VISIBLE);

        listView = findViewByIdSafe(R.id.us_dividend_list_view);
        listView.setTitleTextSize(13);
        listView.setContentTextSize(13);
        loadDividends();

        tabTitleView.setupTitle("分红派息","", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10DividendActivity.class);
                // Passes the same quote on, so the full screen shows the same symbol.
                intent.putExtra("quote",quote);
                startActivity(intent);

            }
        });
    }

    public void loadDividends() {
        // Without a quote, for example when arguments are missing, nothing is requested and the
        // list stays empty.
        if (quote == null) {
            return;
        }

        // Requests page 1 with 10 items. Errors and empty results are ignored, leaving whatever
        // the list already shows.
        ApiManager.getHttpClient().getUSF10Dividend(quote.symbol, 1, 10, new ClientCallback<USF10Dividend>(this) {
            @Override
            public void onResponse(USF10Dividend data) {
                if (data.getItems() != null && data.getItems().size() > 0) {
                    listView.setData(buildRows(data.getItems()));

                }
            }

            @Override
            public void onError(SNBFClientException exception) {

            }
        });
    }

    private CharSequence[][] buildRows(List<USF10Dividend.ItemsBean> itemsBeans) {
        // Compact mode keeps at most the first five items: 10 fetched items yield 5 rows, and 3
        // items yield 3 rows.
        if (!showAll && itemsBeans.size() > 5) {
            itemsBeans = itemsBeans.subList(0, 5);
        }

        CharSequence[][] rows = new CharSequence[itemsBeans.size()][];
        for (int i = 0; i < itemsBeans.size(); i++) {
            USF10Dividend.ItemsBean data = itemsBeans.get(i);
            CharSequence[] row = new CharSequence[4];
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    row[j] = data.getExplain() == null ? "--" : data.getExplain();
                } else if (j == 1) {
                    // Dates are treated as epoch milliseconds and formatted as yyyy-MM-dd. A null
                    // field shows "--".
                    row[j] = data.getExright_date() == null ? "--" : DateUtils.format(new Date(data.getExright_date()), "yyyy-MM-dd");
                } else if (j == 2) {
                    row[j] = data.getDividend_date() == null ? "--" : DateUtils.format(new Date(data.getDividend_date()), "yyyy-MM-dd");
                }
            }
            rows[i] = row;
        }
        return rows;
    }

}
