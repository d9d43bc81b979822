/*
 * Shows a stock's shareholder summary: a title that opens a market-specific detail screen, a
 * switch between holder count, top-ten tradable holders and top-ten holders, and a
 * restricted-share view. loadData runs when the view is created and on refresh. It selects tab 0
 * through sendPageEvent, which loads holder counts, and loads the restricted-share item in
 * parallel. sendPageEvent is the single path for tabs: it starts that tab's request, makes its
 * view the only visible one and reports an event. Each request callback writes into the view bound
 * in onCreateView.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10HKShareHolderDetailActivity;
import com.sollenex.android.stock.F10ShareHolderDetailActivity;
import com.sollenex.android.stock.F10USShareHolderDetailActivity;
import com.sollenex.android.stock.fragment.loading.LoadingHandler;
import com.sollenex.android.stock.model.HSF10ShareHolderChange;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;
import com.sollenex.android.stock.model.HSF10ShareHolderNumber;
import com.sollenex.android.stock.view.F10ShareHolderNumberView;
import com.sollenex.android.stock.view.F10ShareHolderRestrictsView;
import com.sollenex.android.stock.view.F10ShareHolderView;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class F10ShareHolderFragment extends BaseFragment {

    private View rootView;
    private TabTitleView titleView; // 标题部分
    private F10ShareHolderView circulaView; // 十大流通股东
    private F10ShareHolderView top10View; // 十大股东
    private F10ShareHolderNumberView numberView; // 股东人数
    /**
     * Filled only by loadRestrictsItem, with the first restricted-share item of the response.
     */
    private F10ShareHolderRestrictsView restrictsView;
    private SNBTabSwitchButtonGroup switchGroup; // 标签切换

    private StockQuote quote;
    /**
     * Each load callback calls onLoadFinished on it only when it is non-null.
     */
    private LoadingHandler loadingHandler;

    /**
     * The key "arg_param_stock" must match the one onCreate reads.
     */
    public static F10ShareHolderFragment newInstance(StockQuote stockQuote) {
        F10ShareHolderFragment fragment = new F10ShareHolderFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_param_stock", stockQuote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments quote stays null, and every load and the title click return early.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("arg_param_stock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_f10_shareholders, container, false);
        titleView = (TabTitleView) rootView.findViewById(R.id.shareholder_title);
        restrictsView = (F10ShareHolderRestrictsView) rootView.findViewById(R.id.shareholder_restricts);
        switchGroup = (SNBTabSwitchButtonGroup) rootView.findViewById(R.id.switch_button);
        numberView = (F10ShareHolderNumberView) rootView.findViewById(R.id.shareholder_number);
        circulaView = (F10ShareHolderView) rootView.findViewById(R.id.shareholder_circula);
        top10View = (F10ShareHolderView) rootView.findViewById(R.id.shareholder_top10);

        // The title click opens the detail screen matching the quote's market. A type that is none
        // of HS, HK or US opens nothing but is still tracked, while a null quote returns before
        // tracking.
        titleView.setTitle(ResourceUtils.getString(R.string.share_holder_title), "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quote == null) {
                    return;
                }

                if (StockTypeUtils.isHsStock(quote.type)) {
                    F10ShareHolderDetailActivity.start(getContext(), quote);
                } else if (StockTypeUtils.isHkStock(quote.type)) {
                    F10HKShareHolderDetailActivity.start(getContext(), quote);
                } else if (StockTypeUtils.isUsStock(quote.type)) {
                    F10USShareHolderDetailActivity.start(getContext(), quote);
                }
                TrackEvent event = new TrackEvent(1600, 89);
                event.addProperty("bar_name", "股本股东");
                EventTracker.track(event);
            }
        });

        // A tab click goes through sendPageEvent, so switching tabs both reloads that tab and
        // changes which view is visible.
        switchGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String tab, int index) {
                sendPageEvent(index);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so returning to this fragment reloads holder counts and
        // restricted shares.
        loadData();
    }

    /**
     * Does nothing when the fragment is not added, including no tracking. Index 0 loads counts, 1
     * loads type 1 tradable holders and 2 loads type 0 top holders. Any other index changes no
     * view and reports an empty tab name.
     */
    private void sendPageEvent(int index) {
        if (!isAdded()) {
            return;
        }
        String tabName = "";
        switch (index) {
            case 0:
                tabName = "股东人数";
                loadShareholderNumber();
                numberView.setVisibility(View.VISIBLE);
                circulaView.setVisibility(View.GONE);
                top10View.setVisibility(View.GONE);
                break;
            case 1:
                tabName = "十大流通股东";
                loadShareholders(1, "type_circula");
                numberView.setVisibility(View.GONE);
                circulaView.setVisibility(View.VISIBLE);
                top10View.setVisibility(View.GONE);
                break;
            case 2:
                tabName = "十大股东";
                loadShareholders(0, "type_top10");
                numberView.setVisibility(View.GONE);
                circulaView.setVisibility(View.GONE);
                top10View.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        TrackEvent event = new TrackEvent(1600, 91);
        event.addProperty("tab_name", tabName);
        EventTracker.track(event);
    }

    /**
     * type is passed through to the endpoint, and flag alone decides which view receives the
     * parsed model. A flag other than the two handled values parses the response but displays
     * nothing.
     */
    private void loadShareholders(Integer type, final String flag) {
        if (quote == null || TextUtils.isEmpty(quote.symbol)) {
            return;
        }

        ApiManager.peekInstance();
        ApiManager.getHttpClient().getShareHolders(quote.symbol, type, null,
                new ClientCallback<JsonObject>(this) {
                    @Override
                    public void onError(SNBFClientException exception) {
                        // Failure shows a toast and leaves the target view with whatever it showed
                        // before.
                        ToastUtils.showError(exception);
                        if (loadingHandler != null) {
                            loadingHandler.onLoadFinished();
                        }
                    }

                    @Override
                    public void onResponse(JsonObject response) {
                        if (loadingHandler != null) {
                            loadingHandler.onLoadFinished();
                        }

                        if (response != null) {
                            JsonObject dataObject = response.getAsJsonObject("data");
                            if (dataObject != null) {
                                Type objType = new TypeToken<HSF10ShareHolderModel>() {
                                }.getType();
                                // The data object is serialized back to a string and parsed as one
                                // HSF10ShareHolderModel.
                                HSF10ShareHolderModel detailItem = GsonProvider.getGson().fromJson(dataObject.toString(), objType);
                                if (TextUtils.equals(flag, "type_circula")) {
                                    circulaView.setData(detailItem, "type_circula", true);
                                } else if (TextUtils.equals(flag, "type_top10")){
                                    top10View.setData(detailItem, "type_top10", true);
                                }
                            }
                        }
                    }
                });
    }

    private void loadShareholderNumber() {
        if (quote == null || TextUtils.isEmpty(quote.symbol)) {
            return;
        }

        // The endpoint takes a market code derived from the quote type, unlike loadShareholders,
        // which takes a numeric type.
        String type = StockTypeUtils.getMarketCode(quote.type);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getShareHolderNumbers(quote.symbol, type, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                if (loadingHandler != null) {
                    loadingHandler.onLoadFinished();
                }
                // Unlike the holder lists, a failed count request switches the view to its empty
                // state instead of keeping old data.
                numberView.setEmptyState(false, true);
            }

            @Override
            public void onResponse(JsonObject response) {
                if (loadingHandler != null) {
                    loadingHandler.onLoadFinished();
                }

                // A response whose text is exactly "{}" is treated like a null response and shows
                // the empty state.
                if (response != null && !TextUtils.equals(response.toString(), "{}")) {
                    JsonObject dataObj = response.getAsJsonObject("data");
                    JsonArray array = dataObj.getAsJsonArray("items");
                    // A missing or empty items array also shows the empty state rather than an
                    // empty list.
                    if (array != null && array.size() > 0) {
                        Type itemType = new TypeToken<List<HSF10ShareHolderNumber>>() {
                        }.getType();
                        List<HSF10ShareHolderNumber> itemList = GsonProvider.getGson().fromJson(array.toString(), itemType);
                        numberView.setData(itemList);
                    } else {
                        numberView.setEmptyState(false, true);
                    }

                } else {
                    numberView.setEmptyState(false, true);
                }
            }
        });
    }

    /**
     * Only the first element of restrictsItemList is shown. An empty list, a null list and errors
     * all leave restrictsView untouched.
     */
    private void loadRestrictsItem() {
        if (quote == null || TextUtils.isEmpty(quote.symbol)) {
            return;
        }
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getShareHolderChange(quote.symbol,
                new ClientCallback<HSF10ShareHolderChange>(this) {
            @Override
            public void onResponse(HSF10ShareHolderChange responseBean) {
                if (responseBean != null
                        && responseBean.restrictsItemList != null
                        && responseBean.restrictsItemList.size() > 0) {
                    HSF10ShareHolderChange.ShareHolderRestrictsItem item = responseBean.restrictsItemList.get(0);
                    restrictsView.setData(item, quote);
                }
            }

            @Override
            public void onError(SNBFClientException exception) {

            }
        });
    }

    /**
     * Reruns loadData, which makes the holder-count view visible and reloads it whatever tab was
     * showing; switchGroup itself is not touched here.
     */
    public void refresh() {
        loadData();
    }

    private void loadData() {
        sendPageEvent(0);
        loadRestrictsItem();
    }
}
