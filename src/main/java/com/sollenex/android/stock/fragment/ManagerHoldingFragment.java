/*
 * Lists executives' share-holding changes for a stock as rows of four texts (name, announcement
 * date, changed shares, average price) under a fixed header row. loadData requests the changes by
 * symbol, clears the row container and adds one TabList4View per item. When there are no items, an
 * empty view replaces the header. loadData is public so the parent container can reload it. When
 * the host is F10CompanyControllerActivity, that activity's loading indicator wraps the request.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.model.F10CompanyHandleBean;
import com.sollenex.android.stock.view.TabList4View;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

//高管增减持
public class ManagerHoldingFragment extends BaseFragment {

    StockQuote quote;
    TabList4View headerView;
    View emptyView;
    LinearLayout contentLayout;
    /**
     * When true, at most 5 rows are built; otherwise every returned item gets a row.
     */
    boolean easy = false;

    public static ManagerHoldingFragment newInstance(StockQuote quote, boolean easy) {

        ManagerHoldingFragment fragment = new ManagerHoldingFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        arguments.putBoolean("easy", easy);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        quote = getArguments().getParcelable("quote");
        easy = getArguments().getBoolean("easy", false);
        return inflater.inflate(R.layout.fragment_f10_company_introduction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View v, @Nullable Bundle savedInstanceState) {
        headerView = (TabList4View) findViewByIdSafe(R.id.tab_header);
        emptyView = findViewByIdSafe(R.id.view_empty);
        contentLayout = (LinearLayout) findViewByIdSafe(R.id.ll_content);
        // Header labels are set once; the rows built in loadData must keep the same column order.
        headerView.setTexts("高管", "公告日期", "变动股数", "均价");

        loadData();
    }

    public void loadData() {
        if (quote == null) {
            return;
        }
        if (getContext() instanceof F10CompanyControllerActivity) {
            ((F10CompanyControllerActivity) getContext()).showLoading();
        }

        ApiManager.getHttpClient().getManagerHoldingChanges(quote.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                // On error only the loading indicator is hidden; existing rows stay.
                if (ManagerHoldingFragment.this.getContext() instanceof F10CompanyControllerActivity) {
                    ((F10CompanyControllerActivity) ManagerHoldingFragment.this.getContext()).hideLoading();
                }
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                if (ManagerHoldingFragment.this.getContext() instanceof F10CompanyControllerActivity) {
                    ((F10CompanyControllerActivity) ManagerHoldingFragment.this.getContext()).hideLoading();
                }
                if (jsonObject != null) {
                    // Clearing first keeps a reload from appending duplicate rows; a null body
                    // skips this and leaves the old rows.
                    contentLayout.removeAllViews();
                    JsonObject object = jsonObject.getAsJsonObject("data");
                    JsonArray jsonArray = object.getAsJsonArray("items");
                    // With no items the header is hidden and the empty view shown.
                    if (jsonArray.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);
                        int size = jsonArray.size();
                        // E.g. 9 items give 5 rows in easy mode and all 9 otherwise.
                        if (easy && size > 5) {
                            size = 5;
                        }
                        // One color helper is created per response and reused for every row.
                        ChartColorUtil chartColorUtil = new ChartColorUtil(ManagerHoldingFragment.this.getContext());
                        for (int index = 0; index < size; index++) {
                            JsonElement object1 = jsonArray.get(index);
                            F10CompanyHandleBean bean = GsonProvider.getGson().fromJson(object1, F10CompanyHandleBean.class);
                            TabList4View itemView = new TabList4View(ManagerHoldingFragment.this.getContext());
                            // A missing change count shows "- -" and its color is picked as for
                            // 0.0; otherwise the value is converted with longValue() both for
                            // formatting and for choosing the color.
                            String change_num = bean.chg_shares_num == null ? "- -" : NumberFormatUtil.formatVolume(bean.chg_shares_num.longValue());
                            int color = chartColorUtil.getColor(bean.chg_shares_num == null ? 0.0 : bean.chg_shares_num.longValue());

                            // Every cell except the change count uses the theme's level-1 text
                            // color; the change count uses the color chosen from its value.
                            itemView.setTexts(styledText(bean.manage_name),
                                    styledText(DateUtils.format(new Date(bean.chg_date), "yyyy-MM-dd")),
                                    colorText(change_num, color),
                                    styledText(bean.trans_avg_price == null ? "- -" : ChartFormatUtil.formatPrice(bean.trans_avg_price))
                            );
                            contentLayout.addView(itemView);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        headerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Despite the parameter name, this colors any cell text with the theme's level-1 text color.
     */
    private CharSequence styledText(String date) {
        return colorText(date, ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color, getContext().getTheme()));
    }

    /**
     * The span covers the whole text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
     * either edge outside the color.
     */
    private CharSequence colorText(String text, int color) {
        SpannableString string = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        string.setSpan(foregroundColorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }
}
