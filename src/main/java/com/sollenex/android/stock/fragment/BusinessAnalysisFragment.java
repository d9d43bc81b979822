/*
 * Shows the latest business-analysis text for a stock under a titled header whose click opens a
 * fuller analysis page and records a tracking event. onViewCreated binds the views, sets an
 * initial title and requests the analysis by symbol and type string. The first item of the
 * response sets the report date as the title description and the explanation as the content.
 * showEmpty swaps the content and empty views on error or on a null body.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import org.jetbrains.annotations.NotNull;

public class BusinessAnalysisFragment extends BaseFragment {

    private StockQuote quote;
    private TabTitleView titleView;
    private TextView contentView;
    private LinearLayout emptyDataView;
    private LinearLayout emptyView;

    public static BusinessAnalysisFragment newInstance(StockQuote quote) {

        BusinessAnalysisFragment fragment = new BusinessAnalysisFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        return inflater.inflate(R.layout.fragment_f10_business_analysis, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        titleView = (TabTitleView) findViewByIdSafe(R.id.business_analysis_title);
        contentView = (TextView) findViewByIdSafe(R.id.business_analysis_content);

        // Set before any data arrives, so the header and its link work while the request runs; a
        // report date later replaces the empty description.
        setupTitle("经营评述", "");
        emptyView = (LinearLayout) findViewByIdSafe(R.id.empty_view_for_all);
        emptyDataView = (LinearLayout) findViewByIdSafe(R.id.empty_data_ll);

        loadData();
    }

    private void setupTitle(String title, String desc) {
        // Clicking routes to the analysis page for this symbol and type, then records a tracking
        // event with the bar name.
        titleView.setTitle(title, desc, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.route(UrlBuilder.buildUrl("/stock/analysis?symbol=" + quote.symbol + "&type=" + StockTypeUtils.toTypeString(quote.type)), getContext());
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.addProperty("bar_name", "经营评述");
                EventTracker.track(trackEvent);
            }
        });
    }

    private void loadData() {

        if (quote == null) {
            return;
        }

        // The same type conversion is used in the title link, so the request and the linked page
        // agree on the stock type.
        String stockType = StockTypeUtils.toTypeString(quote.type);
        ApiManager apiManager = ApiManager.peekInstance();
        apiManager.getHttpClient().getBusinessAnalysis(quote.symbol, stockType, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                // On error only the empty view is visible; the content text is hidden.
                showEmpty(true);
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject != null) {
                    JsonObject object = jsonObject.getAsJsonObject("data");
                    JsonArray jsonArray = object.getAsJsonArray("items");
                    // Only the first item is used; an empty or absent array changes no visibility,
                    // so the views keep their previous state.
                    if (jsonArray != null && !TextUtils.equals("{}", jsonArray.toString()) && jsonArray.size() > 0) {
                        showEmpty(false);
                        JsonObject itemObject = jsonArray.get(0).getAsJsonObject();

                        // "--" is the default for a missing key, and the check below treats it
                        // like an empty value, leaving the title as it was.
                        String report_date = JsonUtils.getString(itemObject, "report_date", "--");
                        if (!TextUtils.isEmpty(report_date) && !TextUtils.equals(report_date, "--")) {
                            setupTitle("经营评述", report_date);
                        }

                        String operating_analysis_explain = JsonUtils.getString(itemObject, "operating_analysis_explain", "--");
                        // A missing or "--" explanation leaves the previous text in place, even
                        // though the content view was just made visible.
                        if (!TextUtils.isEmpty(operating_analysis_explain) && !TextUtils.equals(operating_analysis_explain, "--")) {
                            contentView.setText(operating_analysis_explain);
                        }
                    }
                } else {
                    // A null body is treated like an error.
                    showEmpty(true);
                }
            }
        });
    }

    /**
     * Toggles the two views as a pair: true hides the content and shows the empty view, false does
     * the reverse.
     */
    private void showEmpty(boolean showEmpty) {
        contentView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the analysis; views are updated only by the response callbacks.
     */
    public void refresh(){
        loadData();
    }

}
