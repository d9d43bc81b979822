/*
 * Shows a table of a stock's executives. The quote and a compact-mode flag come from the arguments
 * in onCreateView. onViewCreated finds the header, the empty view and the row container, labels
 * the header's four columns and calls loadData. loadData requests the executive list for the
 * quote's symbol; its callback clears the container and adds one four-column row view per item,
 * capped at five in compact mode, or shows the empty view when the list is empty. When the hosting
 * context is the company controller activity, a requesting dialog is shown before the request and
 * dismissed on a response or an error.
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
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.model.F10CompanyIntroductionBean;
import com.sollenex.android.stock.view.TabList4View;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import org.jetbrains.annotations.NotNull;

public class CompanyIntroductionFragment extends BaseFragment {
    /**
     * The quote's symbol keys the request; while it is null, loadData returns without doing
     * anything.
     */
    StockQuote quote;
    TabList4View tabHeader;
    View emptyView;
    LinearLayout contentLayout;

    /**
     * When true, at most five executives are rendered; the value comes from the "easy" argument.
     */
    boolean easyMode = false;

    /**
     * Packs the quote and the compact flag into the argument bundle under "quote" and "easy", the
     * same keys onCreateView reads back.
     */
    public static CompanyIntroductionFragment newInstance(StockQuote quote, boolean easyMode) {
        CompanyIntroductionFragment fragment = new CompanyIntroductionFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putBoolean("easy", easyMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is dereferenced without a check, so the fragment must be built through
        // newInstance or otherwise given arguments.
        quote = getArguments().getParcelable("quote");
        easyMode = getArguments().getBoolean("easy", false);

        View rootView = inflater.inflate(R.layout.fragment_f10_company_introduction, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {

        // These lookups must come before loadData, because its callback writes to all three views.
        tabHeader = (TabList4View) findViewByIdSafe(R.id.tab_header);
        emptyView = findViewByIdSafe(R.id.view_empty);
        contentLayout = (LinearLayout) findViewByIdSafe(R.id.ll_content);

        // Header labels for name, position, shares held and annual salary in yuan; each row view
        // fills the same four columns in the same order.
        tabHeader.setTexts("高管", "职务", "持股数", "年薪(元)");

        loadData();
    }

    /**
     * Public so a host can run the request again; a successful response clears the previous rows
     * first, so repeated calls replace rows rather than append them.
     */
    public void loadData() {
        if ( quote == null )
            return;

        // The dialog is driven only when the fragment's context is that activity; in any other
        // host the request runs without a dialog.
        if (getContext() instanceof F10CompanyControllerActivity) {
            ((F10CompanyControllerActivity) getContext()).showRequestingDialog();
        }
        ApiManager.getHttpClient().fetchCompanyExecutives(quote.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject result) {
                if (getContext() instanceof F10CompanyControllerActivity) {
                    ((F10CompanyControllerActivity) getContext()).dismissDialog();
                }
                // A null result leaves the current rows and the visibility of the views untouched.
                if ( result != null ) {
                    // Clearing first keeps a reload from duplicating rows.
                    contentLayout.removeAllViews();
                    JsonObject dataObj = result.getAsJsonObject("data");
                    JsonArray itemsObj = dataObj.getAsJsonArray("items");
                    if ( itemsObj.size() > 0 ) {
                        emptyView.setVisibility(View.GONE);
                        tabHeader.setVisibility(View.VISIBLE);

                        // Example: eight items in compact mode render only rows 0 to 4, while
                        // three items render all three in either mode.
                        int itemSize = itemsObj.size();
                        // 简洁模式最多只展示5个
                        if ( easyMode && itemSize > 5 )
                            itemSize = 5;
                        for ( int i = 0; i < itemSize; i ++ ) {
                            JsonElement item = itemsObj.get(i);
                            // Each JSON item is mapped to the bean through the shared Gson
                            // instance before its fields are formatted.
                            F10CompanyIntroductionBean bean = GsonProvider.getGson().fromJson(item, F10CompanyIntroductionBean.class);
                            TabList4View itemView = new TabList4View(getContext());
                            itemView.setTexts(
                                    styleText(bean.personal_name),
                                    styleText(bean.position_name),
                                    styleText(bean.held_num == null ? "- -" : ChartFormatUtil.formatCount(bean.held_num.longValue())),
                                    styleText(bean.annual_salary == null ? "- -" : ChartFormatUtil.formatAmount(bean.annual_salary.doubleValue()))
                            );
                            contentLayout.addView(itemView);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        tabHeader.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // An error only dismisses the dialog; the rows and the empty view keep their
                // earlier state.
                if (getContext() instanceof F10CompanyControllerActivity) {
                    ((F10CompanyControllerActivity) getContext()).dismissDialog();
                }
            }
        });
    }

    /**
     * Wraps the whole string in a foreground span of the theme's level-1 text color, resolved from
     * the current context's theme on every call, so the fragment must be attached.
     */
    private CharSequence styleText(String text) {
        int color = ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }
}
