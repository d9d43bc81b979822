/*
 * Shows a Hong Kong stock's dividend records as rows in a list view, either as a short section or
 * as a full list. The quote and the showAll flag come from the fragment arguments and are read
 * when the view is created. The flag then decides the request size, the row cap in toRows and
 * whether the title is shown. The title's click opens F10DividendActivity with the same quote, and
 * the response fills the list asynchronously through toRows.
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
import com.sollenex.android.stock.model.HKF10Dividend;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HKDividendFragment extends BaseFragment {
    private StockQuote quote;
    private CommonInfoListView dividendList;
    private boolean showAll;

    /**
     * Stores the quote and flag under the keys onCreateView reads back, so both survive the
     * fragment being recreated from its arguments.
     */
    public static HKDividendFragment newInstance(StockQuote quote,boolean showAll) {
        HKDividendFragment imdividendFragment = new HKDividendFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", showAll);
        imdividendFragment.setArguments(bundle);
        return imdividendFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments quote stays null, so loadDividend returns without a request and the
        // list stays as inflated.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            showAll = getArguments().getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_hk_dividend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView dividendTabTitle = (TabTitleView) findViewByIdSafe(R.id.hk_dividend_tab_title);
        // In full-list mode the title, whose click opens the dividend activity, is hidden; the
        // short section shows it.
        dividendTabTitle.setVisibility(showAll ? View.GONE : View.VISIBLE);
        dividendList = (CommonInfoListView) findViewByIdSafe(R.id.hk_dividend_list_view);
        dividendList.setTitleTextSize(13);
        dividendList.setContentTextSize(13);
        loadDividend();
        dividendTabTitle.setTitleInfo("分红派息", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10DividendActivity.class);
                intent.putExtra("quote",quote);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载分红派息
     */
    public void loadDividend() {
        if (quote == null) {
            return;
        }
        // The full list asks for up to 50 entries, the section for the five that toRows keeps.
        ApiManager.getHttpClient().getHKF10Dividend(quote.symbol, 1, showAll ? 50 : 5,
                new ClientCallback<HKF10Dividend>(this) {
                    // A failed request changes nothing on screen; the list keeps whatever rows it
                    // had.
                    @Override
                    public void onError(SNBFClientException exception) {
                    }

                    @Override
                    public void onResponse(HKF10Dividend result) {
                        // A null or empty bonus list keeps the current rows, since this fragment
                        // has no empty state.
                        if (result.getBonus() != null && result.getBonus().size() > 0) {
                            dividendList.setData(toRows(result.getBonus()));
                        }
                    }
                });
    }

    /**
     * 将分红数据模型转化为二维数组
     */
    private CharSequence[][] toRows(List<HKF10Dividend.BonusBean> list) {
        // Only the short section trims: 8 records with showAll false become the first 5, while
        // showAll keeps all of them. subList returns a view backed by the response list.
        if(!showAll&&list.size()>5){
             list = list.subList(0, 5);
        }
        CharSequence[][] rows = new CharSequence[list.size()][];
        int size = list.size();

        for (int i = 0; i < size; i++) {
            HKF10Dividend.BonusBean data = list.get(i);
            // Each row gets four slots and the loop fills indexes 0 to 2: the step text, then the
            // two dates formatted as yyyy-MM-dd, with -- for any null field.
            CharSequence[] rowData = new CharSequence[4];
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    rowData[j] = data.getDivdstep() == null ? "--" : data.getDivdstep();
                } else if (j == 1) {
                    rowData[j] = data.getDertsdiv() == null ? "--" : DateUtils.format(new Date(data.getDertsdiv()), "yyyy-MM-dd");
                } else if (j == 2) {
                    rowData[j] = data.getDatedivpy() == null ? "--" : DateUtils.format(new Date(data.getDatedivpy()), "yyyy-MM-dd");
                }
            }
            rows[i] = rowData;
        }

        return rows;
    }
}
