/*
 * Shows fund rankings as an expandable list, with one group per fund type under a parent type
 * taken from the arguments. Loading runs in two stages: loadFundTypes fetches the types, then
 * loadAllRanks issues one rank request per type, and onRankLoaded counts each reply. Each
 * successful reply is stored in groupedRanks under its type name. While replies arrive in type
 * order, groups are pushed to the adapter one at a time, and the full group list is set once every
 * request has finished. rankRound tags each batch so that replies from a superseded batch are
 * dropped, and each group's expanded state is saved in preferences by page and position.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sollenex.android.R;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.temp.BaseFragment;
import com.sollenex.android.common.widget.Refreshable;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.model.FundType;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FundRankListFragment extends BaseFragment implements Refreshable {

    /**
     * Adds the fund type and parent type to the column titles, so a group's header row records
     * which type it ranks.
     */
    public static class RankGroupColumn extends RankColumnFactory.RankColumnInfo {
        public int typeId;
        public int parentTypeId;
    }

    private PullToRefreshExpandableListView listView;

    private int parentTypeId = 1;

    /**
     * fundTypes keeps the server order and sets how many replies make a batch complete;
     * pendingTypes is a queue of types whose group has not yet been pushed to the adapter on its
     * own.
     */
    private List<FundType> fundTypes, pendingTypes;
    private QuoteRankListAdapter adapter = null;
    /**
     * Maps a type name to a list whose first element is the RankGroupColumn header and whose
     * remaining elements are rank rows; once a batch completes, a type with no stored reply maps
     * to null.
     */
    private Map<String, ArrayList<Object>> groupedRanks;
    /**
     * Counts the finished replies of the current round, successes and failures alike.
     */
    private int completedRequests;
    /**
     * Identifies the current round of rank requests; callbacks from an earlier round are ignored.
     */
    private int rankRound;

    /**
     * Guards loadFundTypes so that overlapping calls from onViewCreated, onResume and
     * pull-to-refresh issue a single request.
     */
    private boolean loading = false;
    /**
     * Picks the request size in requestRanks and is also passed on as the rankType for row
     * conversion; it stays 0 for parent types other than 1 and 4.
     */
    private int pageSize;

    public static FundRankListFragment newInstance(int parentTypeId, String title) {
        FundRankListFragment fragment = new FundRankListFragment();
        Bundle args = new Bundle();
        args.putInt("arg_parent_type_id", parentTypeId);
        args.putString("arg_page_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be built with arguments,
        // as newInstance does.
        parentTypeId = getArguments().getInt("arg_parent_type_id", 1);
        if (parentTypeId == 4) {
            pageSize = 101;
        } else if (parentTypeId == 1) {
            pageSize = 30;
        }
        fundTypes = new ArrayList<>();
        pendingTypes = new ArrayList<>();
        groupedRanks = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullToRefreshExpandableListView) getView().findViewById(R.id.stock_list);
        listView.setVerticalScrollBarEnabled(false);

        adapter = new QuoteRankListAdapter(getContext());

        ExpandableListView lv = listView.getRefreshableView();
        lv.setGroupIndicator(null);
        lv.setAdapter(adapter);
        registerListeners();

        if (adapter == null || adapter.getGroupCount() == 0) {
            loadFundTypes();
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFundTypes();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated has usually started a load already; the loading flag makes this call
        // return early while that request is in flight.
        if (fundTypes.isEmpty()) {
            loadFundTypes();
        }
    }

    private void loadFundTypes() {
        if (loading) {
            return;
        }
        loading = true;
        ApiManager.getHttpClient().getFundTypes(parentTypeId, new ClientCallback<List<FundType>>(this) {
            @Override
            public void onFailure(SNBFClientException exception) {
                // The flag is cleared on both outcomes so that a later refresh can retry.
                loading = false;
                ToastUtils.showError(exception);
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(List<FundType> response) {
                loading = false;
                fundTypes.clear();
                fundTypes.addAll(response);
                // pendingTypes is refilled before the rank requests go out, so incremental updates
                // follow the new type order.
                pendingTypes.clear();
                pendingTypes.addAll(response);
                loadAllRanks();
                // Ends the pull indicator once the types arrive; onRankLoaded ends it again when
                // all ranks are in.
                listView.onRefreshComplete();
            }

        });
    }

    private void loadAllRanks() {
        // Bumping the round before clearing state makes replies still in flight from the previous
        // batch fail the round check in fetchRankPage.
        rankRound++;
        completedRequests = 0;
        groupedRanks.clear();
        for (int i = 0 ; i < fundTypes.size() ; i++) {
            requestRanks(fundTypes.get(i), "percent");
        }
    }

    private void requestRanks(FundType type,String sortType) {
        // A page size of 101 requests 20 rows per type and any other value requests 5; both ask
        // for page 1 in descending order.
        int currentPageSize = this.pageSize;

        if (currentPageSize == 101 )
        {
            fetchRankPage(type, sortType, "desc", 1, 20, currentPageSize);
        }
        else
        {
            fetchRankPage(type, sortType, "desc", 1, 5, currentPageSize);
        }

    }

    private void fetchRankPage(final FundType type,String sortType, String order, int page, int size, final int rankType) {
        if (type == null) {
            return;
        }
        // Captured when the request is made and compared when the reply arrives; a mismatch means
        // loadAllRanks has since started a newer batch.
        final int round = rankRound;
        ApiManager.getHttpClient().getFundRankList(type.getParentType(), type.getType(), sortType, order, page, size, new HttpCallback<ArrayList<OldPortFolio>>() {
            @Override
            public void onSuccess(ArrayList<OldPortFolio> response) {
                // Successful replies are also dropped once the fragment has no context, since
                // bindRankGroup needs it for the title strings.
                if (round != rankRound || getContext() == null) {
                    return;
                }
                bindRankGroup(response, type, rankType);
                onRankLoaded();
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                if (round != rankRound) {
                    return;
                }
                ToastUtils.showError(exception);
                onRankLoaded();
            }
        });
    }

    private void bindRankGroup(List<OldPortFolio> rankList, FundType type, int rankType) {
        // The rankType value, which is the page size, ends up as the header's sortType.
        RankGroupColumn groupInfo = createGroupInfo(rankType, getContext(), type.getType(), parentTypeId);
        ArrayList<Object> childList = new ArrayList<>();
        childList.add(groupInfo);
        childList.addAll(StockRank.convertToStockRank(rankList, rankType));

        // Keyed by type name, so two types that share a name overwrite each other's group.
        groupedRanks.put(type.getTypeName(), childList);
    }

    private void onRankLoaded() {
        completedRequests++;
        // Once the count reaches the number of types, the whole group list is rebuilt in fundTypes
        // order.
        if (completedRequests == fundTypes.size() && fundTypes.size() > 0) {
            ArrayList<String> groups = new ArrayList<>();
            for (int i = 0 ; i < fundTypes.size() ; i++) {
                String typeName = fundTypes.get(i).getTypeName();
                // A type with an empty name gets no group; a named type with no stored reply gets
                // a null child list, so its group still appears.
                if (!TextUtils.isEmpty(typeName)) {
                    groups.add(typeName);
                    if (!groupedRanks.containsKey(typeName)) {
                        groupedRanks.put(typeName, null);
                    }
                }
            }
            adapter.setData(groups, groupedRanks);
            listView.onRefreshComplete();
        } else {
            // Only the head of the queue is checked, so groups are pushed in server order. With
            // types A, B and C, nothing is pushed if B replies first; when A then replies, A is
            // pushed and B waits for the next reply.
            if (!pendingTypes.isEmpty() && groupedRanks.containsKey(pendingTypes.get(0).getTypeName())) {
                FundType currType = pendingTypes.remove(0);
                adapter.updateGroupData(currType.getTypeName(), groupedRanks.get(currType.getTypeName()));
            }
        }
    }

    public static RankGroupColumn createGroupInfo(int sortType, Context context, int typeId, int parentTypeId) {
        RankGroupColumn groupInfo = buildColumnInfo(sortType, context, typeId);
        groupInfo.parentTypeId = parentTypeId;
        return groupInfo;
    }

    public static RankGroupColumn buildColumnInfo(int sortType, Context context, int typeId) {
        // Always uses the rise/fall titles; the resource must split into at least three
        // comma-separated parts, or the indexing below throws.
        int titleRes = R.string.column_title_rise_fall;

        String[] titles = context.getString(titleRes).split(",");
        RankGroupColumn groupInfo = new RankGroupColumn();
        groupInfo.headline = titles[0];
        groupInfo.subheadline = titles[1];
        groupInfo.footer = titles[2];
        groupInfo.sortType = sortType;
        groupInfo.typeId = typeId;
        return groupInfo;
    }

    @Override
    public void refresh() {
        // Starts the refreshing state only when none is running, so repeated calls do not restart
        // it.
        if (listView != null && (!listView.isRefreshing())) {
            listView.setRefreshing();
        }
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void showAd(final String adCode) {
        if (listView != null) {
            // Each call adds one more header view above the list.
            String adUrl = AdManager.getInstance().getAdKey(adCode);
            listView.getRefreshableView().addHeaderView(AdManager.getInstance().createAdView(adUrl, getActivity()));
        }
    }

    private void registerListeners() {
        final ExpandableListView lv = listView.getRefreshableView();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // Runs on every adapter data change: group 0 is expanded when no state has been
                // saved for it yet, and any group saved as expanded is expanded again.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    String expandPrefKey = AppPreferences.formatPagePosKey(getPageKey(), i);
                    if ((i == 0) && (!AppPreferences.containsKey(expandPrefKey))) {
                        listView.getRefreshableView().expandGroup(0);
                    } else if (AppPreferences.getBoolean(expandPrefKey, false)) {
                        lv.expandGroup(i);
                    }
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
        lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                String expandPrefKey = AppPreferences.formatPagePosKey(getPageKey(), groupPosition);
                // Saving on expand and clearing on collapse keeps the preference matched to the
                // user's last choice, keyed by page and group position.
                AppPreferences.putBoolean(expandPrefKey, true);
                if (adapter.getGroup(groupPosition) != null) {
                    TrackEvent event = new TrackEvent(2800, 28);
                    event.addProperty("tab", getArguments().getString("arg_page_title"));
                    // The cast relies on the adapter's groups being the type-name strings passed
                    // to setData.
                    event.addProperty("bar_name", (String) adapter.getGroup(groupPosition));
                    EventTracker.track(event);
                }
            }
        });
        lv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                String expandPrefKey = AppPreferences.formatPagePosKey(getPageKey(), groupPosition);
                AppPreferences.putBoolean(expandPrefKey, false);
            }
        });
    }

    private String getPageKey() {
        // The key is the page title followed by 4, so a title "Bonds" gives "Bonds4"; without a
        // title it is just "4".
        String id = String.valueOf(4);
        if (getArguments() != null && getArguments().containsKey("arg_page_title")) {
            return getArguments().getString("arg_page_title") + id;
        }
        return id;
    }

}
