/*
 * Search results tab for cubes. It asks the presenter for pages of 20 cubes by keyword and shows
 * them in a list that loads more at the bottom. A tapped cube is handled in one of two ways,
 * chosen by the inherited state field. doSearch starts a fresh first-page query, and the presenter
 * answers through onCubesLoaded, which drops results for an old keyword, replaces or appends rows,
 * and advances page; loadMore then requests that page with preloading set. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, keeps each row's follow flag current.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.common.search.adapter.CubeSearchAdapter;
import com.sollenex.android.common.search.contract.CubeContract;
import com.sollenex.android.common.search.presenter.CubeSearchPresenter;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

public class CubeSearchFragment extends BaseSearchFragment implements CubeContract.CubeListCallback {


    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.list)
    RecyclerView listView;

    private CubeSearchAdapter adapter;
    /**
     * Next page to request. doSearch resets it to 1, and it is incremented only after a page of at
     * least 20 cubes arrives.
     */
    private int page = 1;
    /**
     * Kept across view recreation so onCreateView returns the same inflated, already-bound tree.
     */
    private View rootView;


    @Override
    public Presenter createPresenter() {
        return createCubePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning the cached view skips binding and initViews, so the adapter and listeners are
        // set up only once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_search_new, container, false);
        ButterKnife.bind(this, rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh is off; paging is driven only by loading more at the bottom of the list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        adapter = new CubeSearchAdapter(getActivity());
        adapter.setHighlight(true, keyword);
        // The follow button is shown only when state is 0, the same state that makes a tap open
        // CubeActivity.
        adapter.setShowFollowButton(state == 0);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener((clickedAdapter, view, position) -> handleItemClick(clickedAdapter, view, position));
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshlayout -> loadMore(refreshlayout));
        bindTouchListener(listView);
    }

    /**
     * With state 0 a tap opens CubeActivity for the cube and reports its id to the listener.
     * Otherwise the cube goes to the presenter and is returned as a Stock carrying only name and
     * symbol in an OK result, and the host activity finishes. A null item is ignored.
     */
    private void handleItemClick(BaseQuickAdapter clickedAdapter, View view, int position) {
        Cube cube = (Cube) clickedAdapter.getItem(position);

        if (cube == null) {
            return;
        }

        if (state == 0) {
            Intent intent = new Intent(getContext(), CubeActivity.class);
            intent.putExtra("extra_cube_symbol", cube.getSymbol());
            intent.putExtra("extra_cube_id", cube.getId());
            startActivity(intent);

            if (listener != null) {
                listener.onSearchTabEvent(4, 4, String.valueOf(cube.getId()));
            }
        } else {
            ((CubeContract.CubeView) presenter).onCubeSelected(cube);

            Stock stock = new Stock();
            stock.setName(cube.getName());
            stock.setSymbol(cube.getSymbol());

            Bundle result = new Bundle();
            result.putParcelable("extra_stock", stock);
            Intent intent = new Intent();
            intent.putExtras(result);
            if (getActivity() != null) {
                // Passes the caller's extra_has_input_first_char flag back unchanged, defaulting
                // to false.
                intent.putExtra("extra_has_input_first_char",
                        getActivity().getIntent().getBooleanExtra("extra_has_input_first_char", false));
            }

            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Requests the current page with preloading true, so onCubesLoaded appends rows instead of
     * clearing the list.
     */
    private void loadMore(RefreshLayout refreshlayout) {
        Logger.d("onLoadMore mKeyword = " + keyword + " mPage = " + page);
        ((CubeContract.CubeView) presenter).loadCubes(keyword, page, 20, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Logger.d("onCreate bundle = " + bundle);
        if (bundle != null) {
            // Without arguments, keyword keeps its inherited value.
            keyword = bundle.getString("extra_keyword");
        }
        Logger.d("onCreate mKeyword = " + keyword);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.action.followCube");
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * Receiver: 接收关注组合的通知，更新列表。
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cubeSymbol = intent.getStringExtra("extra_cube_symbol");
            boolean following = intent.getBooleanExtra("extra_followed", false);

            // Broadcasts without a symbol, or ones arriving before initViews has created the
            // adapter, are dropped.
            if (cubeSymbol == null || adapter == null) {
                return;
            }

            // Only the first row whose symbol matches is updated and redrawn.
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (cubeSymbol.equals(adapter.getData().get(i).getSymbol())) {
                    adapter.getData().get(i).setFollowing(following);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    };


    public CubeContract.CubeView createCubePresenter() {
        return new CubeSearchPresenter(this, keyword);
    }

    @Override
    public void doSearch(String keyword) {
        // A new search starts from the top at page 1 and re-enables load more, which an earlier
        // short page may have switched off.
        listView.scrollToPosition(0);
        this.keyword = keyword;
        this.page = 1;
        adapter.setHighlight(true, keyword);
        adapter.setShowFollowButton(state == 0);
        refreshLayout.setEnableLoadMore(true);
        ((CubeContract.CubeView) presenter).loadCubes(keyword, 1, 20, false);
    }

    /**
     * Results for another keyword are dropped; for example, with keyword "ab" a late reply for "a"
     * is ignored, while a null current keyword accepts any reply.
     */
    @Override
    public void onCubesLoaded(String keyword, ArrayList<Cube> cubes, boolean preloading) {
        // ignore results of an outdated keyword
        if (this.keyword != null && !this.keyword.equals(keyword)) {
            return;
        }

        // A result that is not preloading belongs to a new search, so the old rows are cleared
        // first.
        if (!preloading) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onLoadStateChanged(true);
            }
        }

        // The empty view appears only for a first page; an empty preloading page goes to the else
        // branch, adds nothing and turns load more off because its size is below 20.
        if ((cubes == null || cubes.size() == 0) && !preloading) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            refreshLayout.finishLoadMore(0);
        } else {
            if (cubes != null) {
                adapter.addData(cubes);
            }
            if (refreshLayout.getVisibility() == View.GONE) {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            // a full page means there may be more to load
            if (cubes != null && cubes.size() >= 20) {
                page++;
                refreshLayout.finishLoadMore(0);
            } else {
                // Short page, e.g. 13 cubes: loading finishes without more data and load more
                // stays disabled until the next doSearch.
                refreshLayout.finishLoadMore(false);
                refreshLayout.setEnableLoadMore(false);

            }
        }

    }

    /**
     * Ignored when state is 0. Otherwise a non-empty list replaces all rows, paging is switched
     * off and the list scrolls to the top; an empty or null list only shows the empty layout.
     */
    @Override
    public void onCubesFound(ArrayList<Cube> cubes) {
        if (state == 0) {
            return;
        }

        if (cubes == null || cubes.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setVisibility(View.VISIBLE);
            adapter.addData(cubes);
            listView.smoothScrollToPosition(0);
        }

    }


}
