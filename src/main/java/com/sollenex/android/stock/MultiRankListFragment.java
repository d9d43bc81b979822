/*
 * Shows ranked fund lists, grouped into sections, in a pull-to-refresh expandable list. Once the
 * view exists it requests the filter config for the fragment's rank type. For each type model in
 * the config it then sends a separate request for the top five funds. Each result is stored in the
 * adapter's sections under the model's name, and the adapter is notified. A data set observer
 * expands the first group after every change. Pull-to-refresh runs the whole chain again. The
 * static request helper flattens a JsonObject into string parameters, sends it through the shared
 * HTTP client and maps the client callbacks onto RankCallback.
 */
package com.sollenex.android.stock;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.h5.FundApi;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.fund.RankFilterConf;
import com.sollenex.android.common.model.fund.RankItem;
import com.sollenex.android.common.widget.Refreshable;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.stock.adapter.RankListAdapter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MultiRankListFragment extends BaseFragment implements Refreshable {
    /**
     * Assigned in onViewCreated; the loaders and their callbacks dereference it, so they must not
     * run before the view is created.
     */
    PullToRefreshExpandableListView listView;

    final String assetType = "fund";
    /**
     * Read from the "type" argument in onCreate and sent as the "type" parameter of the filter
     * config request.
     */
    String rankType;
    /**
     * Created in onViewCreated; its sections map is keyed by type model name, and each section
     * list starts with a title placeholder.
     */
    RankListAdapter adapter = null;

    /**
     * The type is stored under "type", which onCreate reads; the title goes under
     * "arg_page_title", which this class never reads.
     */
    public static MultiRankListFragment newInstance(String type, String title) {
        MultiRankListFragment multiRankListFragment = new MultiRankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("arg_page_title", title);
        multiRankListFragment.setArguments(bundle);
        return multiRankListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; a fragment built any other way has none, and this
        // call throws.
        rankType = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = getView().findViewById(R.id.stock_list);
        listView.setVerticalScrollBarEnabled(false);

        // The header is added before setAdapter, since older platform ListViews reject headers
        // added after the adapter is set.
        addHeaderSpacer();
        adapter = new RankListAdapter(getActivity());
        ExpandableListView refreshableView = listView.getRefreshableView();
        // A null indicator removes the default expand arrow from group rows.
        refreshableView.setGroupIndicator(null);
        refreshableView.setAdapter(adapter);

        // Registered after setAdapter so that the observer sees every later notifyDataSetChanged
        // from the section loaders.
        observeAdapterChanges();

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh re-fetches the config, which in turn re-fetches every section.
                loadFilterConf();
            }
        });

        loadFilterConf();
    }

    /**
     * On success this only hands the parsed config on and leaves ending the refresh to the section
     * requests; a non-zero result_code or a failed request ends the refresh here.
     */
    void loadFilterConf() {
        JsonObject prop = new JsonObject();
        prop.addProperty("type", rankType);
        request("/v3/filter/conf", "get", prop, new RankCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                if (data.isJsonObject()) {
                    JsonObject dataObj = data.getAsJsonObject();
                    if (dataObj.has("result_code")) {
                        if (dataObj.get("result_code").getAsInt() == 0) {

                            JsonElement datas = dataObj.get("data");

                            // getAsJsonObject throws IllegalStateException if "data" is not a JSON
                            // object.
                            RankFilterConf conf = GsonProvider.Companion.getGson().fromJson(datas.getAsJsonObject(), RankFilterConf.class);
                            onFilterConfLoaded(conf);

                        } else {
                            listView.onRefreshComplete();
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                Logger.Companion.d("  faild " );
                listView.onRefreshComplete();
            }
        }, (AppBaseActivity) getActivity());
    }


    /**
     * Requests page 1 with a size of 5, ordered by "td", for one fund type. The result replaces
     * the section stored under sectionKey.
     */
    void loadFundRanks(final String sectionKey, final String fundType) {

        JsonObject prop = new JsonObject();
        prop.addProperty("page", String.valueOf(1));
        prop.addProperty("size", String.valueOf(5));
        prop.addProperty("type", fundType);
        prop.addProperty("order_by", "td");

        request("/v3/filter/fund", "get", prop, new RankCallback() {
            @Override
            public void onSuccess(JsonElement data) {

                // The first section response to arrive ends the refresh indicator, even while
                // other sections are still loading.
                listView.onRefreshComplete();
                if (data.isJsonObject()) {
                    JsonObject dataObj = data.getAsJsonObject();
                    if (dataObj.has("result_code")) {
                        if (dataObj.get("result_code").getAsInt() == 0) {

                            JsonElement datas = dataObj.get("data");

                            JsonElement items = datas.getAsJsonObject().get("items");


                            // Items decoded as ArrayList so the list accepts the insertion below.
                            List<RankItem> rankItems = GsonProvider.Companion.getGson().fromJson(items,  new TypeToken<ArrayList<RankItem>>() {}.getType());
                            RankItem item = new RankItem();
                            item.f_type = "title";
                            // A placeholder whose f_type is "title" is placed first, so a 5-item
                            // response becomes a 6-entry section with the placeholder at index 0.
                            rankItems.add(0, item);
                            // put replaces any previous list for the same key, so a refresh
                            // overwrites a section instead of appending to it; responses may
                            // arrive in any order.
                            adapter.sections.put(sectionKey, rankItems);
                            adapter.notifyDataSetChanged();

                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                Logger.Companion.d("  faild " );
                listView.onRefreshComplete();
            }
        }, (AppBaseActivity) getActivity());

    }


    /**
     * Fires one fund request per type model, using the model's name as the section key and k as
     * the fund type. Filter types are set after all requests are sent. A null or empty config
     * leaves the adapter untouched.
     */
    void onFilterConfLoaded(RankFilterConf conf) {
        List<RankFilterConf.TypeModel> types = new ArrayList<>();
        if (conf != null && conf.typeModel != null && conf.typeModel.length > 0) {
            for (RankFilterConf.TypeModel model : conf.typeModel) {
                types.add(model);
                loadFundRanks(model.name, model.k);
            }
            adapter.setFilterTypes(types);
        }
    }

    //  列表顶部保留10dp间隔
    private void addHeaderSpacer() {
        View spacer = new View(getContext());
        // The 10dp height is converted to pixels. AbsListView.LayoutParams is used because the
        // view is a list header.
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(getContext(), 10.0F)));
        // The colour comes from a theme attribute so the spacer follows the active theme.
        spacer.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, getActivity()));
        listView.getRefreshableView().addHeaderView(spacer);
    }

    private void observeAdapterChanges() {
        final ExpandableListView expandableListView = listView.getRefreshableView();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Runs on every data change, including each section arrival, so the first group is
                // re-expanded each time.
                expandableListView.expandGroup(0);
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
    }

    public interface RankCallback {
        void onFailure();

        void onSuccess(JsonElement data);
    }

    /**
     * Primitive values are sent as their string form, and objects, arrays and JsonNull as JSON
     * text; for example {"page":"1","size":"5"} becomes page=1, size=5. A null requestProps sends
     * an empty map. A null callback is allowed and is silently skipped.
     */
    public static void request(String url, String method, JsonObject requestProps, final RankCallback callback, final AppBaseActivity appBaseActivity) {
        String fullUrl = FundApi.toFullUrl(url);

        Map<String, String> reqBody =  new HashMap<>();
        if (requestProps != null && !requestProps.isJsonNull()) {
            for (Map.Entry<String, JsonElement> entry : requestProps.entrySet()) {
                if (entry.getValue() != null && entry.getValue().isJsonPrimitive()) {
                    reqBody.put(entry.getKey(), entry.getValue().getAsString());
                } else {
                    reqBody.put(entry.getKey(), GsonProvider.Companion.getGson().toJson(entry.getValue()));
                }
            }
        }

        Map<String, String> finalHeaders = FundApi.buildHeaders();

        ClientCallback<JsonElement> rawCallback = new ClientCallback<JsonElement>(appBaseActivity) {
            @Override
            public void onFailure(SNBFClientException ex) {
                String errDesc = ex.toString();
                if (ex instanceof SNBFNetworkException) {
                    errDesc = "网络出错，请检查后再试";
                }
                if (errDesc != null && errDesc.indexOf("404 Not Found") != -1) {

                }

                // Callers only learn that the request failed, not why.
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(JsonElement response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        };

        ApiManager.peekInstance();
        ApiManager.getHttpClient().send(fullUrl, method, reqBody, finalHeaders, rawCallback);
    }

    @Override
    public void onPageVisible() {
        // Called by the hosting activity through Refreshable when this page becomes visible; it
        // only logs.
        Logger.Companion.d("  onPageVisible  : " );
    }
}
