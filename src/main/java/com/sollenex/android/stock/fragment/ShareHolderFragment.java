/*
 * Shows the main shareholders of a stock as a short table, with Hong Kong and US stocks each using
 * their own list view and model. The quote comes from the arguments in onCreate. Its type then
 * picks which list and tips icon are visible, which detail activity the title opens, and which
 * model the response is parsed into. One request returns a JSON object whose data member is parsed
 * with Gson; rows built from it go to the visible list, and the same model also goes to the
 * restricts view.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10HKShareHolderDetailActivity;
import com.sollenex.android.stock.F10ShareHolderDetailActivity;
import com.sollenex.android.stock.F10USShareHolderDetailActivity;
import com.sollenex.android.stock.fragment.listener.LoadingListener;
import com.sollenex.android.stock.model.HKF10ShareHolder;
import com.sollenex.android.stock.model.USF10ShareHolder;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.F10ShareHolderRestrictsView;
import com.sollenex.android.stock.view.TabTitleViewWithTips;
import com.sollenex.android.trade.view.MainShareHoldersDialog;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 股本股东
 */
public class ShareHolderFragment extends BaseFragment {

    private View rootView;

    /**
     * Shared color helper that maps a change value to the color used in changeText.
     */
    private StockColorHelper colorHelper;

    private final int maxRows = 5;

    private F10ShareHolderRestrictsView restrictsView;

    private TabTitleViewWithTips titleView;

    private StockQuote quote;
    private LoadingListener loadingListener;
    private CommonInfoListView hkList;
    private CommonInfoListView usList;

    public static ShareHolderFragment newInstance(StockQuote quote) {
        ShareHolderFragment fragment = new ShareHolderFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_param_stock", quote);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreate runs before onCreateView, whose setup already reads quote.type, so the quote is
     * read here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("arg_param_stock");
        }
        colorHelper = StockColorHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_f10_shareholders_hk_us, container, false);
        titleView = (TabTitleViewWithTips) rootView.findViewById(R.id.shareholder_title);
        restrictsView = (F10ShareHolderRestrictsView) rootView.findViewById(R.id.shareholder_restricts);
        hkList = (CommonInfoListView) rootView.findViewById(R.id.hk_list);
        usList = (CommonInfoListView) rootView.findViewById(R.id.us_list);
        titleView.setTitleInfo(ResourceUtils.getString(R.string.share_holder_title), "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the detail screen by market, checking CN, HK and US in that order. Any
                // other type opens nothing, but the tap is still tracked below.
                if (StockTypeUtils.isCN(quote.type)) {
                    F10ShareHolderDetailActivity.start(getContext(), quote);
                } else if (StockTypeUtils.isHK(quote.type)) {
                    F10HKShareHolderDetailActivity.start(getContext(),quote);
                }else if(StockTypeUtils.isUS(quote.type)){
                    F10USShareHolderDetailActivity.start(getContext(),quote);
                }
                TrackEvent event = new TrackEvent(1600, 89);
                event.addProperty("bar_name", "股本股东");
                EventTracker.track(event);
            }
        });
        // Only HK stocks get the tips icon, whose tap opens the shareholders dialog; US stocks
        // hide it. For other types neither branch runs and both lists keep the visibility from the
        // layout.
        if(StockTypeUtils.isHK(quote.type)){
            hkList.setVisibility(View.VISIBLE);
            usList.setVisibility(View.GONE);
            titleView.setIvTipsIsShow(true);
            titleView.setOnTipsClickListener(new TabTitleViewWithTips.TipsClickListener() {
                @Override
                public void onTipsClick() {
                    new MainShareHoldersDialog(getContext()).show();
                }
            });
        }else if(StockTypeUtils.isUS(quote.type)){
            hkList.setVisibility(View.GONE);
            usList.setVisibility(View.VISIBLE);
            titleView.setIvTipsIsShow(false);
        }
        hkList.setContentTextSize(13);
        usList.setContentTextSize(13);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadShareholders();
    }

    /**
     * 加载股本股东
     */
    private void loadShareholders() {
        // Without a quote or with an empty symbol no request is made, so the loading listener is
        // not notified either.
        if (quote == null || TextUtils.isEmpty(quote.symbol)) {
            return;
        }
        String market = StockTypeUtils.getMarket(quote.type);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getF10ShareHolders(quote.symbol, market,new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                if (loadingListener != null) loadingListener.onLoadFinished();
            }

            @Override
            public void onResponse(JsonObject result) {
                // The listener hears back on both error and success, before any parsing, so a
                // response that binds nothing still ends the loading state.
                if (loadingListener != null) loadingListener.onLoadFinished();
                // An empty JSON object serializes to {}, so both a null result and an empty one
                // bind nothing.
                if (result == null || TextUtils.equals(result.toString(), "{}")) {
                    return;
                }
                // The data member is serialized back to text and parsed by Gson into the HK or US
                // model, depending on the quote type.
                JsonObject data = result.getAsJsonObject("data");
                if(StockTypeUtils.isHK(quote.type)){
                    Type type = new TypeToken<HKF10ShareHolder>() {}.getType();
                    HKF10ShareHolder shareHolder = GsonProvider.Companion.getGson().fromJson(data.toString(),type);
                    // The row list is bound only when non-empty, but the restricts view receives
                    // any non-null model, even one without holders.
                    if(shareHolder!=null&&shareHolder.holderItemist!=null&&shareHolder.holderItemist.size()>0){
                        hkList.setData(buildHkRows(shareHolder.holderItemist));
                    }
                    if(shareHolder!=null){
                        restrictsView.bindHKData(shareHolder,quote);
                    }
                }else if(StockTypeUtils.isUS(quote.type)){
                    Type type = new TypeToken<USF10ShareHolder>() {}.getType();
                    USF10ShareHolder shareHolder = GsonProvider.Companion.getGson().fromJson(data.toString(),type);
                    if(shareHolder!=null&&shareHolder.holderItemist!=null&&shareHolder.holderItemist.size()>0){
                        usList.setData(buildUsRows(shareHolder.holderItemist));
                    }
                    if(shareHolder!=null){
                        restrictsView.bindUSData(shareHolder,quote);
                    }
                }
            }
        });
    }

    /**
     * 美股的股东转化
     */
    private CharSequence[][] buildUsRows(List<USF10ShareHolder.HolderItem> list) {
        // Caps the table at five rows: 12 holders give 5 rows, 3 holders give 3.
        int size = list.size();
        if(size>5) size=5;
        else  size=list.size();
        CharSequence[][] rows = new CharSequence[size][];
        for (int i = 0; i < size; i++) {
            USF10ShareHolder.HolderItem info = list.get(i);
            CharSequence[] data = new CharSequence[4];
            // Four cells per row: holder name, shares held, held ratio as a two-decimal percent,
            // and the colored change text; a null value, or an empty name, shows --.
            for (int j = 0; j < 4; j++) {
               if (j == 0) {
                    data[j] = (info.reporter_name == null || TextUtils.isEmpty(info.reporter_name)) ? "--" : info.reporter_name;
                } else if (j == 1) {
                    data[j] =  info.share_held_num == null ? "--" : NumberFormatUtil.formatNumber(info.share_held_num);
                } else if (j == 2) {
                    data[j] = info.total_held_ratio_dsclsr_value == null ? "--" : NumberFormatUtil.formatPercent(info.total_held_ratio_dsclsr_value.doubleValue(),2);
                } else if (j == 3) {
                   data[j]= changeText(info.chg);
                }
            }
            rows[i]=data;
        }
        return rows;
    }

    /**
     * 股东持股变动的文本，按变动着色
     */
    private CharSequence changeText(Double change) {
        // A null change gets the new-holder label, a change whose two-decimal text reads 0.00%
        // gets the unchanged label, and anything else shows that formatted percent.
        String content = change == null ? "新进股东" : TextUtils.equals(NumberFormatUtil.formatChangePercent(change, 2), "0.00%") ? "不变" : NumberFormatUtil.formatChangePercent(change, 2);
        // The color comes from the raw value, with null treated as 1.0, so a new holder is colored
        // like a change of 1.0.
        int color = colorHelper.getColor(change == null ? 1.0 : change.doubleValue());
        return colorText(content,color);
    }

    private CharSequence colorText(String change, int color) {
        SpannableString spannableString =new SpannableString(change);
        // The span covers the whole text, from 0 to its length, and is exclusive on both ends, so
        // text added at either edge would not take the color.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, change.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 港股的股东转化
     */
    private CharSequence[][] buildHkRows(List<HKF10ShareHolder.HolderItem> list) {
        // Same five-row cap as the US table.
        int size = list.size();
        if(size>5) size=5;
        else  size=list.size();
        CharSequence[][] rows = new CharSequence[size][];
        for (int i = 0; i < size; i++) {
            HKF10ShareHolder.HolderItem info = list.get(i);
            // HK rows have three cells: holder name, shares, and percentage held to two decimals,
            // with -- for a null value or an empty name.
            CharSequence[] data = new CharSequence[3];
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    data[j] = (info.shhnameOgdis == null || TextUtils.isEmpty(info.shhnameOgdis)) ? "--" : info.shhnameOgdis;
                } else if (j == 1) {
                    data[j] =  info.numrts == null ? "--" : NumberFormatUtil.formatNumber(info.numrts);
                } else if (j == 2) {
                    data[j] = info.pctishg == null ? "--" : NumberFormatUtil.formatPercent(info.pctishg.doubleValue(),2);
                }
            }
            rows[i]=data;
        }
        return rows;
    }

}
