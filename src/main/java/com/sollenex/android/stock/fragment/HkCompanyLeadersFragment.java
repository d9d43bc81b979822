/*
 * Lists a Hong Kong listed company's executives in a list view, under a title that opens the full
 * controller activity. The quote and a show-all flag come from the arguments. onViewCreated hides
 * the title in show-all mode, sets text size 13 on the list, starts loadLeaders and then binds the
 * title click. loadLeaders requests the leaders for the quote's symbol and, when the response
 * holds a non-empty list, passes the output of buildRows to the list view. Errors are ignored and
 * leave the list unchanged.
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
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.model.HKF10CompanyLeaders;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 港股公司高管
 */
public class HkCompanyLeadersFragment extends BaseFragment {

    private StockQuote quote;

    /**
     * When false, at most five rows are built and the title with its link is visible.
     */
    private boolean showAll;

    private CommonInfoListView listView;

    public static HkCompanyLeadersFragment newInstance(StockQuote quote, boolean showAll) {
        HkCompanyLeadersFragment fragment = new HkCompanyLeadersFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putBoolean("isAll", showAll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            showAll = getArguments().getBoolean("isAll");
        }

        return inflater.inflate(R.layout.fragment_f10_hk_company_controller, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitleView = (TabTitleView) findViewByIdSafe(R.id.hk_leaders_tab_title);
        // In show-all mode the title is hidden, so its link appears only in the compact listing.
        int visible = showAll ? View.GONE : View.VISIBLE;
        tabTitleView.setVisibility(visible);

        listView = (CommonInfoListView) findViewByIdSafe(R.id.hk_leaders_list_view);
        listView.setTitleTextSize(13);
        listView.setContentTextSize(13);

        // The request starts before the title is bound; that is harmless because the callback only
        // touches listView, which is already set.
        loadLeaders();

        // The click opens the controller activity with the quote and records a tracking event
        // named for this bar.
        tabTitleView.bind("公司高管", "", true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转全部公司高管列表
                Intent i = new Intent(getContext(), F10CompanyControllerActivity.class);
                i.putExtra("quote", quote);
                startActivity(i);

                TrackEvent tackEvent = new TrackEvent(1600, 89);
                tackEvent.addProperty("bar_name", "公司高管");
                EventTracker.track(tackEvent);
            }
        });

    }

    public void loadLeaders() {
        if (quote == null) {
            return;
        }
        ApiManager.getHttpClient().fetchHkCompanyLeaders(quote.symbol, new ClientCallback<HKF10CompanyLeaders>(this) {
            @Override
            public void onResponse(HKF10CompanyLeaders result) {
                // A missing or empty list leaves whatever the list view showed before.
                if (result.getSkholder() != null && result.getSkholder().size() > 0) {
                    listView.setData(buildRows(result.getSkholder()));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }

    /**
     * Each row is a four-slot array with the name in slot 0 and the getPsnname_ogdis text in slot
     * 1. Example: eight leaders in compact mode are cut by subList to five rows.
     */
    private CharSequence[][] buildRows(List<HKF10CompanyLeaders.SkholderBean> skholderList) {
        // 如果是精简版本，最多返回五条记录
        if (!showAll && skholderList.size() > 5) {
            // subList returns a view backed by the response list; it is only read here.
            skholderList = skholderList.subList(0, 5);
        }
        int rowCount = skholderList.size();
        CharSequence[][] rows = new CharSequence[rowCount][];
        for (int i = 0; i < skholderList.size(); i++) {
            HKF10CompanyLeaders.SkholderBean bean = skholderList.get(i);
            int columnCount = 4;
            CharSequence[] columns = new CharSequence[columnCount];
            for (int j = 0; j < 2; j++) {
                if (j == 0) {
                    // Null values become "--"; other values are passed unstyled.
                    columns[j] = (bean.getName() == null ? "--" : bean.getName());
                } else if (j == 1) {
                    columns[j] = (bean.getPsnname_ogdis() == null ? "--" : bean.getPsnname_ogdis());
                }
            }
            rows[i] = columns;
        }
        return rows;
    }
}
