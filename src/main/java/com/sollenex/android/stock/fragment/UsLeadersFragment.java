/*
 * Shows a US company's executives as a three-column list: name, position and salary. onCreateView
 * reads the quote and the full/compact flag, and onViewCreated hides the title bar in full mode
 * and starts loadLeaders. The title bar's click opens the full executives screen and records a
 * tracking event. When the first returned item has a currency code, the headers are replaced so
 * the salary column names that currency; otherwise only the rows are set.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.model.USF10CompanyLeaders;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UsLeadersFragment extends BaseFragment {

    private StockQuote quote;
    private CommonInfoListView leadersList;
    private boolean showAll;

    /**
     * Stores the quote and the full/compact flag under the keys that onCreateView reads back.
     */
    public static UsLeadersFragment newInstance(StockQuote quote, boolean showAll) {
        UsLeadersFragment fragment = new UsLeadersFragment();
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

        return inflater.inflate(R.layout.fragment_f10_us_company_controller, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitleView = findViewByIdSafe(R.id.us_leaders_tab_title);
        // In full mode the title bar, and with it the link to the full executives screen, is
        // hidden.
        tabTitleView.setVisibility(showAll?View.GONE:View.VISIBLE);

        leadersList = findViewByIdSafe(R.id.us_leaders_list_view);
        leadersList.setTitleTextSize(13);
        leadersList.setContentTextSize(13);
        loadLeaders();

        tabTitleView.setupTitle("公司高管", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the executives screen for the same quote, then tracks the tap with the bar
                // name as a property.
                Intent intent = new Intent(getContext(), F10CompanyControllerActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
                TrackEvent track = new TrackEvent(1600, 89);
                track.addProperty("bar_name", "公司高管");
                EventTracker.track(track);
            }
        });
    }

    public void loadLeaders() {
        // Without a quote, nothing is requested and the list keeps its defaults.
        if (quote == null) {
            return;
        }

        ApiManager.getHttpClient().getUSF10CompanyLeaders(quote.symbol, new ClientCallback<USF10CompanyLeaders>(this) {
            @Override
            public void onResponse(USF10CompanyLeaders companyLeaders) {
                if (companyLeaders.getItems() != null && companyLeaders.getItems().size() > 0) {
                    // Only the first item's currency code is checked. If it is present, the third
                    // header carries it in parentheses, so a code of USD gives a salary header
                    // ending in "(USD)". Otherwise the view keeps its own headers and only the
                    // rows change.
                    if (companyLeaders.getItems().get(0) != null && companyLeaders.getItems().get(0).getCurrency_code() != null) {
                        CharSequence[] headers = new CharSequence[]{"高管", "职务", "年薪(" + companyLeaders.getItems().get(0).getCurrency_code() + ")"};
                        // A failure while building rows or applying the headers is logged and
                        // leaves the list as it was. The fallback branch below has no such guard.
                        try {
                            leadersList.setTitlesAndData(headers, buildRows(companyLeaders.getItems()));
                        } catch (Exception e) {
                            Logger.Logger.error(e);
                        }
                    } else {
                        leadersList.setData(buildRows(companyLeaders.getItems()));
                    }
                }
            }

            @Override
            public void onError(SNBFClientException exception) {

            }
        });
    }

    private CharSequence[][] buildRows(List<USF10CompanyLeaders.ItemsBean> itemsBeans) {
        // Compact mode keeps at most the first five executives; 12 items yield 5 rows.
        if (!showAll && itemsBeans.size() > 5) {
            itemsBeans = itemsBeans.subList(0, 5);
        }
        CharSequence[][] rows = new CharSequence[itemsBeans.size()][];
        for (int i = 0; i < itemsBeans.size(); i++) {
            USF10CompanyLeaders.ItemsBean data = itemsBeans.get(i);
            CharSequence[] row = new CharSequence[4];
            for (int j = 0; j < 3; j++) {

                if (j == 0) {
                    row[j] = data.getManager_name() == null ? "--" : data.getManager_name();
                } else if (j == 1) {
                    row[j] = data.getPosition_name_cn() == null ? "--" : data.getPosition_name_cn();
                } else if (j == 2) {
                    // The salary goes through formatAmount without any currency symbol, because
                    // the currency is shown in the header. A null salary shows "--".
                    row[j] = data.getSalary() == null ? "--" : NumberFormatUtil.formatAmount(data.getSalary());
                }

            }
            rows[i] = row;
        }
        return rows;
    }

}
