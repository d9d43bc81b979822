/*
 * Fragment that shows fund rankings as a pull-to-refresh expandable list, with one group per fund
 * type returned for the fund type passed in the arguments. A type load (on view creation, pull, or
 * reload) resets the group names and sends one rank request per type. Every rank response or error
 * increments loadedCount, and the adapter gets the full data once the count equals the number of
 * names. Each adapter change then expands or collapses groups, using either a preselected index
 * from the "showType" argument or expand states saved in AppPreferences under keys built from the
 * tab name and group position.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.widget.Refreshable;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.RankColumnFactory;
import com.sollenex.android.stock.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.model.FundType;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 基金排行
 */

public class FundRankFragment extends BaseFragment implements Refreshable {

    /**
     * Replaced in place on each successful type load. The index positions of this list are the
     * ones matched against showType.
     */
    private List<FundType> fundTypes;//Etf 类型
    private ArrayList<String> typeNames;//各分类的 title
    /**
     * Each value is a header followed by the rank rows, or null until that type's rank arrives.
     * Entries are only put, never removed, so reloads overwrite values under the same names.
     */
    private Map<String, ArrayList<Object>> rankedStocks;//key 为group定位标识  Map对应的Object 为List 上涨,下跌

    private QuoteRankListAdapter adapter;

    /**
     * Stays -1 unless a loaded type matches the showType argument. Once set it is never reset, so
     * later reloads keep forcing that group open.
     */
    private int selectedIndex = -1;
    private boolean reloading = false;
    private boolean userVisible = false;

    private FundType fundType;

    private PullToRefreshExpandableListView listView = null;
    /**
     * Counts finished rank requests, both successes and errors, for the current load, and is reset
     * before the requests go out.
     */
    private int loadedCount = 0;

    /**
     * Without a "showType" argument, onFundTypesLoaded reads -1, so no group is forced open and
     * saved expand states decide.
     */
    public static FundRankFragment newInstance(FundType fundType) {
        FundRankFragment fragment = new FundRankFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARGUMENT_ETF_TYPE", fundType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A positive type makes the group whose FundType.getType() equals it the only expanded one;
     * zero or negative values select nothing.
     */
    public static FundRankFragment newInstance(FundType fundType, int type) {
        FundRankFragment fragment = new FundRankFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARGUMENT_ETF_TYPE", fundType);
        args.putInt("showType", type);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collections must exist before any view or network callback touches them, so they are
        // created here rather than in onViewCreated.
        initData();
    }

    private void initData() {
        fundTypes = new ArrayList<>();
        typeNames = new ArrayList<>();
        rankedStocks = new HashMap<>();

        // fundType must come from the arguments, because both the type request and every rank
        // request read it.
        if (getArguments() != null) {
            fundType = getArguments().getParcelable("ARGUMENT_ETF_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullToRefreshExpandableListView) getView().findViewById(R.id.stock_list);
        listView.setVerticalScrollBarEnabled(false);
        // A pull gesture restarts the whole chain from the type list, not only the rank pages.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloading = false;
                loadFundTypes();
            }
        });
        adapter = new QuoteRankListAdapter(getContext());
        ExpandableListView exListView = listView.getRefreshableView();
        exListView.setGroupIndicator(null);
        exListView.setAdapter(adapter);
        bindListeners();

        // The first load waits on this flag; otherwise the chain starts from a pull or from
        // reload().
        if (userVisible) {
            loadFundTypes();
        }
    }

    /**
     * Asks for the child types of the fragment's own fund type and hands the list to
     * onFundTypesLoaded.
     */
    private void loadFundTypes() {
        ApiManager.getHttpClient().getFundTypes(fundType.getType(), new HttpCallback<List<FundType>>() {
            @Override
            public void onResponse(List<FundType> list) {
                onFundTypesLoaded(list);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Ends the spinner here because no rank request will follow to reach
                // refreshAdapter.
                ToastUtils.showError(exception);
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Replaces the types and names and gives each name a null rank entry, then sends one rank
     * request per type. With an empty list no request is sent and the adapter is refreshed at once.
     */
    private void onFundTypesLoaded(List<FundType> fundTypes) {
        // A null list keeps whatever groups were shown before and only stops the refresh
        // indicator.
        if (fundTypes == null) {
            if (listView != null) {
                listView.onRefreshComplete();
            }
            return;
        }
        typeNames.clear();
        this.fundTypes.clear();
        this.fundTypes.addAll(fundTypes);

        for (int i = 0; i < this.fundTypes.size(); i++) {
            typeNames.add(this.fundTypes.get(i).getTypeName());
        }
        // Publishes the new names with empty entries first, so the groups appear before any rank
        // data arrives.
        initRankMap();

        //指定展开哪一个
        int showType = -1;
        if (getArguments() != null) {
            showType = getArguments().getInt("showType", -1);
        }

        // Reset before sending any request, since responses arrive asynchronously and are counted
        // against the new total. For example, with types of type values [2, 5, 7] and showType 5,
        // selectedIndex becomes 1.
        loadedCount = 0;
        for (int i = 0; i < fundTypes.size(); i++) {
            if (showType > 0 && fundTypes.get(i).getType() == showType) {
                selectedIndex = i;
            }
            loadRanks(fundTypes.get(i));
        }
        if (fundTypes.isEmpty()) {
            refreshAdapter();
        }
    }

    //每个ParentType 过滤
    private void loadRanks(final FundType fundType) {
        // Each group shows the first page of five funds, ordered by percent descending.
        loadRankPage(fundType, "percent", "desc", 1, 5);
    }

    private void loadRankPage(final FundType fundType, String orderBy, String order, int page, int size) {
        if (fundType == null) {
            return;
        }
        // The parent type comes from the fragment's fundType and the child type from the
        // parameter, so every group is a sub-list of the same parent.
        ApiManager.getHttpClient().getFundRankList(this.fundType.getParentType(), fundType.getType(), orderBy, order, page, size, new HttpCallback<ArrayList<OldPortFolio>>() {
            @Override
            public void onResponse(ArrayList<OldPortFolio> series) {
                onRankLoaded(series, fundType);
                // Counted after storing the entry, so the final count sees every stored result.
                onPageLoaded();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
                // Errors are counted too; otherwise one failed type would keep the list from ever
                // being refreshed.
                onPageLoaded();
            }
        });
    }

    private void onRankLoaded(ArrayList<OldPortFolio> fundRanks, FundType fundType) {
        // A null body stores nothing, so that group's entry stays null, but the caller still
        // counts it.
        if (fundRanks == null) return;

        String typeName = fundType.getTypeName();
        String.format(Locale.CHINA, "%s-%s", getCurrentTypeName(), typeName);

        Context context = getContext();
        // Without a context (fragment detached) the header strings cannot be read, so the result
        // is dropped.
        if (context == null) return;
        // The value 17 is passed as both the header sort type and the conversion argument, so the
        // two stay in step.
        FundRankHeader controller = buildRankHeader(17, fundType, context);  //上涨,下跌
        ArrayList<Object> items = new ArrayList<>();
        items.add(controller);
        List<StockRank> newItems = StockRank.convertToStockRank(fundRanks, 17);
        items.addAll(newItems);

        // Keyed by type name, so if two types share a name, the later response replaces the
        // earlier one.
        rankedStocks.put(typeName, items);
    }

    private void onPageLoaded() {
        loadedCount++;
        // Uses equality with the name count. For example, with 3 types, the third finished request
        // triggers the single adapter refresh.
        if (loadedCount == getTypeCount()) {
            refreshAdapter();
        }
    }

    private int getTypeCount() {
        return typeNames.size();
    }

    private void initRankMap() {
        for (int i = 0; i < this.typeNames.size(); i++) {
            rankedStocks.put(typeNames.get(i), null);
        }

        // Hands the adapter the same list and map that later responses fill, and refreshAdapter
        // passes them again.
        adapter.setData(this.typeNames, this.rankedStocks);
    }

    private void refreshAdapter() {
        adapter.setData(this.typeNames, this.rankedStocks);
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    //手动刷新
    @Override
    public void reload() {
        // Called by the Refreshable owner. It takes the same path as a pull, but does not start
        // the pull indicator itself.
        loadFundTypes();
    }

    /**
     * header data
     */
    private FundRankHeader buildRankHeader(int rankType, FundType fundType, Context context) {
        // The resource must hold at least three comma-separated parts, for headline, subheadline
        // and footer.
        String[] titles = context.getString(R.string.column_title_rise_fall).split(",");
        FundRankHeader controller = new FundRankHeader();
        controller.headline = titles[0];
        controller.subheadline = titles[1];
        controller.footer = titles[2];
        controller.sortType = rankType;

        // Builds a new FundType with parent type fixed at 3 and the child's type and name, rather
        // than keeping the passed object.
        FundType type = new FundType();
        type.setParentType(3);
        type.setType(fundType.getType());
        type.setTypeName(fundType.getTypeName());
        controller.type = type;

        return controller;
    }

    private String getCurrentTypeName() {
        return fundType.getTypeName();
    }

    /**
     * Only builds the preferences key from the current tab name and the group position; nothing is
     * sent.
     */
    private String sendPageEvent(int groupPosition) {
        String groupName = getCurrentTypeName();
        return AppPreferences.formatPagePosKey(groupName, groupPosition);
    }

    private void saveExpandState(String key, boolean isExpanded) {
        AppPreferences.putBoolean(key, isExpanded);
    }


    private boolean readExpandState(String key, boolean defaultValue) {
        return AppPreferences.getBoolean(key, defaultValue);
    }

    private void bindListeners() {
        final ExpandableListView exListView = listView.getRefreshableView();
        // onChanged runs each time the adapter reports a data change, so expand state is reapplied
        // after every setData.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                for (int groupPos = 0; groupPos < adapter.getGroupCount(); groupPos++) {
                    final String expandKey = sendPageEvent(groupPos);
                    // When a group is preselected, it alone is expanded and every other group is
                    // collapsed, and all choices are saved so later visits match.
                    if (selectedIndex >= 0) {
                        if (selectedIndex == groupPos) {
                            exListView.expandGroup(groupPos);
                            saveExpandState(expandKey, true);
                        } else {
                            exListView.collapseGroup(groupPos);
                            saveExpandState(expandKey, false);
                        }
                    } else {
                        // On a first visit with no saved key, group 0 is opened. expandGroup fires
                        // the expand listener below, which saves true, so later visits follow the
                        // saved state.
                        if (groupPos == 0 && !AppPreferences.containsKey(expandKey) && !exListView.isGroupExpanded(0)) {
                            exListView.expandGroup(0);
                        } else {
                            // Saved states can only open groups here; groups saved as collapsed
                            // are left as they are.
                            boolean isExpanded = readExpandState(expandKey, false);
                            if (isExpanded) {
                                exListView.expandGroup(groupPos);
                            }
                        }
                    }
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });

        // Every expand, whether by the user or by the observer, saves its state and tracks an
        // event with the tab and group title.
        exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                saveExpandState(sendPageEvent(groupPosition), true);
                // The group object is cast to String for the event, so the adapter's groups are
                // expected to be the type names.
                if (adapter.getGroup(groupPosition) != null) {
                    TrackEvent trackEvent = new TrackEvent(2800, 28);
                    trackEvent.addProperty("tab", getCurrentTypeName());
                    trackEvent.addProperty("bar_name", (String) adapter.getGroup(groupPosition));
                    EventTracker.track(trackEvent);
                }
            }
        });

        // Saving false here is what keeps a collapsed group closed after the next data change.
        exListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                saveExpandState(sendPageEvent(groupPosition), false);
            }
        });

    }


    /**
     * Carries the copied fund type along with the column titles and sort type, so a header row
     * knows which type it belongs to.
     */
    public static class FundRankHeader extends RankColumnFactory.RankColumnInfo {
        public FundType type;
    }

}
