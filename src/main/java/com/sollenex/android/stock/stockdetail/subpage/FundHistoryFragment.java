/*
 * Shows the first five net-value rows of a fund on a stock detail tab, and opens the full history
 * screen when its title is tapped. beforeInflate derives fundCode from the quote symbol. loadData
 * binds the scroll view, the item container and the title click handler. onFirstShown then
 * requests page 1, and the HTTP callback stores the parsed items in navHistory and calls
 * renderHistory, which builds one row per item through createItemView. renderHistory needs
 * itemContainer from loadData, and loadHistory needs fundCode from beforeInflate.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.model.fund.NavHistoryItem;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fund.FundNavHistoryActivity;
import com.sollenex.android.stock.stockdetail.StockDetailPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;

import java.util.ArrayList;
import java.util.List;

public class FundHistoryFragment extends StockDetailPage {
    String fundCode;
    LinearLayout itemContainer;
    List<NavHistoryItem> navHistory;
    StockColorHelper colorProvider;
    private NestedScrollView scrollView;
    final String fundType = "fund";
    /**
     * Overwritten with the response's current_page whenever the response includes it.
     */
    int currentPage = 1;

    public FundHistoryFragment() {
        // Shared colour helper that turns a gain percentage into the text colour of the gain cell.
        this.colorProvider = StockColorHelper.getInstance();
    }

    /**
     * Stores the quote and tab title in the arguments under "quote" and "title", so Android can
     * restore them when it recreates the fragment.
     */
    public static FundHistoryFragment newInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        FundHistoryFragment fragment = new FundHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", tabTitle.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void beforeInflate() {
        super.beforeInflate();
        if (this.stockQuote != null) {
            // Lowercases the symbol and strips every "f", so "F000001" becomes "000001". The click
            // handler adds "F" back for tracking.
            this.fundCode = this.stockQuote.symbol.toLowerCase().replace("f", "");
        }
    }

    @Override
    public void prepareData() {
    }

    @Override
    public void loadContent() {
        // Depends on scrollView, which is assigned in loadData.
        this.scrollView.scrollTo(0, 0);
    }

    @Override
    public void onFirstShown() {
        loadHistory(1);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_fund_history;
    }

    @Override
    public void loadData() {
        this.scrollView = (NestedScrollView) findView(R.id.nested_scroll_view);
        this.itemContainer = (LinearLayout) findView(R.id.items);
        // A tap records a tracking event carrying the "F"-prefixed symbol, then opens
        // FundNavHistoryActivity with the bare code as the "code" extra.
        findView(R.id.history_nav_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackEvent event = new TrackEvent(1600, 104);
                event.addProperty("symbol", "F" + FundHistoryFragment.this.fundCode);
                event.addProperty("type", "fund");
                EventTracker.track(event);
                Intent intent = new Intent(FundHistoryFragment.this.getContext(), FundNavHistoryActivity.class);
                intent.putExtra("code", FundHistoryFragment.this.fundCode);
                FundHistoryFragment.this.getContext().startActivity(intent);
            }
        });
    }

    void renderHistory() {
        // While nothing has loaded (null), the current rows stay; a loaded list replaces them, and
        // an empty list leaves the container blank.
        if (this.navHistory != null) {
            this.itemContainer.removeAllViews();
            // Caps the row count at five: 12 items give 5 rows, 3 items give 3.
            for (int i = 0; i < 5 && i < this.navHistory.size(); i++) {
                this.itemContainer.addView(createItemView(this.navHistory.get(i)));
            }
        }
    }

    View createItemView(NavHistoryItem navHistoryItem) {
        // Passing the container with attach=false gives the row the container's layout params
        // without adding it; the caller adds it.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.fund_history_item, this.itemContainer, false);
        ((TextView) item.findViewById(R.id.date)).setText(navHistoryItem.date);
        ((TextView) item.findViewById(R.id.nav)).setText(navHistoryItem.nav);
        // Only positive values get a "+": "1.234" shows "+1.23%", "-0.5" shows "-0.50%", "0" shows
        // "0.00%". A null or non-numeric percentage throws and is only logged, so date and nav
        // stay filled and the gain cell keeps its layout text.
        try {
            Double percentage = Double.valueOf(navHistoryItem.percentage);
            ((TextView) item.findViewById(R.id.gain)).setText((percentage.doubleValue() > 0.0d ? "+" : "") + String.format("%.2f", percentage) + "%");
            ((TextView) item.findViewById(R.id.gain)).setTextColor(this.colorProvider.getChangeColor(percentage));
        } catch (Exception e) {
            Logger.INSTANCE.error(e);
        }
        return item;
    }

    void loadHistory(int i) {
        ApiManager.peekInstance().getHttpClient().getFundNavHistory(this.fundCode, i, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // Only result_code 0 is handled; a missing or other code is dropped without any UI
                // change.
                if (jsonObject.has("result_code") && jsonObject.get("result_code").getAsInt() == 0) {
                    JsonObject asJsonObject = jsonObject.get("data").getAsJsonObject();
                    if (asJsonObject.has("current_page")) {
                        FundHistoryFragment.this.currentPage = asJsonObject.get("current_page").getAsInt();
                    }
                    // Replaces navHistory with the "items" array parsed by Gson into
                    // NavHistoryItem objects.
                    FundHistoryFragment.this.navHistory = (List) GsonProvider.INSTANCE.getGson().fromJson(asJsonObject.get("items"), new TypeToken<ArrayList<NavHistoryItem>>() {
                    }.getType());
                    FundHistoryFragment.this.renderHistory();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException sNBFClientException) {
                // Failures are only logged; rows already shown stay on screen.
                Logger.INSTANCE.debug(sNBFClientException.getLocalizedMessage());
            }
        });
    }
}
