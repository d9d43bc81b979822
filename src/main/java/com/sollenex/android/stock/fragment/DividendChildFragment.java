/*
 * Shows a stock's dividend history as a three-column list of year, distribution plan and
 * ex-dividend date. The quote and a compact flag come from the arguments in onCreateView.
 * onViewCreated binds the list and the title, hides the title in compact mode and calls loadData.
 * loadData requests the dividend plans for the quote's symbol, maps the response's "data" object
 * to a dividend bean and passes the list view a row array from buildRows, which keeps at most five
 * rows in compact mode. When the fragment is hosted directly by the dividend activity, a
 * requesting dialog spans the request.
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

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10DividendActivity;
import com.sollenex.android.stock.model.F10DividendBean;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 分红
 */
public class DividendChildFragment extends BaseFragment {

    /**
     * Supplies the symbol for the request; while it is null, loadData returns at once.
     */
    StockQuote quote;

    private TabTitleView titleView;

    private CommonInfoListView listView;

    /**
     * In compact mode the title is hidden and buildRows keeps at most five rows.
     */
    boolean easyMode = false;

    public static DividendChildFragment newInstance(StockQuote quote, boolean easyMode) {
        DividendChildFragment fragment = new DividendChildFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putBoolean("easy", easyMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the keys written by newInstance; getArguments() is dereferenced without a check.
        quote = getArguments().getParcelable("quote");
        easyMode = getArguments().getBoolean("easy", false);
        return inflater.inflate(R.layout.fragment_f10_dividend_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        listView = (CommonInfoListView) findViewByIdSafe(R.id.divident_list);
        titleView = (TabTitleView) view.findViewById(R.id.dividend_title);
        // The title is shown only in full mode and binds no click listener here.
        if (!easyMode) {
            titleView.setVisibility(View.VISIBLE);
            titleView.bind("分红", "", false, null);
        } else {
            titleView.setVisibility(View.GONE);
        }

        loadData();
    }

    public void loadData() {
        if (quote == null) {
            return;
        }
        if (getContext() instanceof F10DividendActivity) {
            ((F10DividendActivity) getContext()).showRequestingDialog();
        }
        // Both callbacks dismiss the dialog first, so it closes whatever the outcome.
        ApiManager.getHttpClient().fetchDividendPlans(quote.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                if (getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) getContext()).dismissDialog();
                }
            }

            @Override
            public void onResponse(JsonObject result) {
                if (getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) getContext()).dismissDialog();
                }
                // Only a non-null result whose item list is non-empty updates the list view; any
                // other response leaves the previous rows in place.
                if (result != null) {
                    JsonObject dataObj = result.getAsJsonObject("data");

                    F10DividendBean dividendBean = GsonProvider.getGson().fromJson(dataObj, F10DividendBean.class);
                    if (dividendBean != null) {
                        if (dividendBean.dividendItemList != null && dividendBean.dividendItemList.size() > 0) {
                            listView.setData(buildRows(dividendBean.dividendItemList));
                        }
                    }
                }
            }
        });
    }

    /**
     * Resolves the theme's level-1 text color from the current context on each call, so the
     * fragment must be attached.
     */
    private CharSequence styleText(String text) {
        int color = ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        return styleTextWithColor(text, color);
    }

    /**
     * The span covers the whole of text, which must be non-null.
     */
    private CharSequence styleTextWithColor(String text, int color) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Turns each item into three cells: year, plan and ex-dividend date. Example: twelve items
     * give five rows in compact mode and twelve in full mode.
     */
    private CharSequence[][] buildRows(List<F10DividendBean.DividendItemBean> dividendList) {
        int rowCount = dividendList.size();
        if (easyMode) {
            rowCount = dividendList.size() > 5 ? 5: dividendList.size();
        }
        CharSequence[][] rows = new CharSequence[rowCount][];
        for (int i = 0; i < rowCount; i++) {
            F10DividendBean.DividendItemBean item = dividendList.get(i);
            int columnCount = 3;
            CharSequence[] columns = new CharSequence[columnCount];
            for (int j = 0; j < columnCount; j++) {
                // Year and plan fall back to a plain, unstyled "--" when null, while the date
                // column always goes through styleText.
                if (j == 0) {
                    // 年度
                    columns[j] = (item.dividend_year == null ? "--" : styleText(item.dividend_year));
                } else if (j == 1) {
                    // 送/转/派/进 股方案
                    columns[j] = (item.plan_explain == null ? "--" : styleText(item.plan_explain));
                } else if (j == 2) {
                    // 除权日
                    String value = "- -";
                    // A cancellation date takes precedence, so a cancelled item shows the cancel
                    // label even when it also has an ex-dividend date; an item with neither date
                    // shows "- -".
                    if (item.cancle_dividend_date != null) {
                        value = "取消分红";
                    } else if (item.ashare_ex_dividend_date != null) {
                        // The ex-dividend date is treated as epoch milliseconds and printed as
                        // year-month-day.
                        value = DateUtils.format(new Date(item.ashare_ex_dividend_date), "yyyy-MM-dd");
                    }
                    columns[j] = styleText(value);
                }
            }
            rows[i] = columns;
        }
        return rows;
    }
}
