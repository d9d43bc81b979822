/*
 * Lets the user edit the stocks of one portfolio group. It loads the group's stocks from the
 * server, shows them in a drag-sortable list with a check box on each row, and runs move, unfollow
 * and select-all actions on the checked rows. The order lives in portfolioStocks and the checked
 * state in checkedMap, keyed by symbol; the adapter is given both, so every load, add or removal
 * updates them together before notifying the adapter. Server-side removals change the local list
 * only after the request succeeds. saveChanges sends the full current order back to the server.
 */
package com.sollenex.android.stock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.PortfolioGroupHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.AddPortfolioItemActivity;
import com.sollenex.android.stock.adapter.EditPortfolioListAdapter;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.ResultBean;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.PortfolioStock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * 自选股票编辑页
 */
public class EditPortfolioStockFragment extends BaseFragment {
    private RelativeLayout container;
    private Portfolio portfolio;//当前组合
    /**
     * Read from the "extra_category" argument and -1 when absent; the values 2 and 3 select other
     * labels, and the value is passed to the adapter and to the server calls.
     */
    private int category;
    private CheckBox checkAllBox;//全选
    private PortfolioListView portfolioListView;
    private DynamicListView dynamicListView;
    private EditPortfolioListAdapter adapter;
    /**
     * The adapter gets this same map, so writes here reach the rows on the next
     * notifyDataSetChanged; loading and adding stocks put false for each new symbol.
     */
    private HashMap<String, Boolean> checkedMap = new HashMap<>();

    /**
     * Null until the first loadStocks response; it is the list the adapter shows and the order
     * saveChanges sends.
     */
    private ArrayList<PortfolioStock> portfolioStocks;
    /**
     * Toast text for an action button pressed while nothing is checked.
     */
    private String emptyMessage = "";
    private String groupName;
    private String groupLabel = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portfolio_stock, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        portfolio = getArguments().getParcelable("extra_portfolio");
        category = getArguments().getInt("extra_category", -1);
        groupName = getArguments().getString("extra_group_name");
        // Labels are chosen before initViews, because initViews copies groupLabel into the empty
        // view.
        if (category == 3) {
            emptyMessage = "";
            groupLabel = "";
        } else if (category == 2) {
            emptyMessage = "";
            groupLabel = "";
        }
        getSafeActionBar().hide();

        // initViews must run first: the loadStocks response uses adapter and portfolioListView,
        // which initViews creates.
        initViews();
        loadStocks();

        // When the group-change broadcast arrives (for example after the move-in picker finishes),
        // every check is cleared and the list is redrawn.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getActivity(), new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_GROUP"))
                .subscribe(new rx.functions.Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        uncheckAllItems();
                        // Null check before the redraw, since the broadcast handler may run when
                        // there is no adapter.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    private void initViews() {
        container = (RelativeLayout) findViewByIdSafe(R.id.container);
        portfolioListView = (PortfolioListView) findViewByIdSafe(R.id.portfolio_list);
        portfolioListView.setPullToRefreshEnabled(false);
        portfolioListView.setEmptyViewDesc("" + groupLabel);

        checkAllBox = (CheckBox) findViewByIdSafe(R.id.check_all);
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the click has already toggled the box, so its new
                // state picks select-all or clear-all.
                if (checkAllBox.isChecked()) {
                    checkAllItems();
                } else {
                    uncheckAllItems();
                }
                // Rows read checkedMap, so they only show the change after this redraw.
                adapter.notifyDataSetChanged();
                // Each button tracks event 1202 with its own second value: 0 select-all, 1
                // move-in, 2 unfollow, 3 move-out.
                TrackEvent event = new TrackEvent(1202, 0);
                event.addProperty("name", portfolio.getName());
                event.addProperty("type", groupLabel);
                EventTracker.track(event);
            }
        });

        // bottom bars
        if (portfolio != null && portfolio.getType() == 1) {
            // Type 1 portfolios get the move-out button. Every other type gets move-in instead, so
            // only one of the two is made visible here.
            findViewByIdSafe(R.id.move_out).setVisibility(View.VISIBLE);
            findViewByIdSafe(R.id.move_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns an empty list both when nothing is checked and when the stocks have
                    // not loaded yet.
                    List<String> codes = collectStockCodes(true);
                    if (codes.size() == 0) {
                        ToastUtils.show(emptyMessage);
                        return;
                    }
                    showMoveOutDialog(codes);
                    TrackEvent event = new TrackEvent(1202, 3);
                    event.addProperty("name", portfolio.getName());
                    event.addProperty("type", groupLabel);
                    EventTracker.track(event);
                }
            });
        } else {
            findViewByIdSafe(R.id.move_in).setVisibility(View.VISIBLE);
            findViewByIdSafe(R.id.move_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> codes = collectStockCodes(true);
                    if (codes.size() == 0) {
                        ToastUtils.show(emptyMessage);
                        return;
                    }

                    // 呼出分组选择对话框
                    String[] valueArray = new String[codes.size()];
                    PortfolioGroupHelper.showPortfolioFilter((AppBaseActivity) getActivity(), category, codes.toArray(valueArray), true);

                    TrackEvent event = new TrackEvent(1202, 1);
                    event.addProperty("name", portfolio.getName());
                    event.addProperty("type", groupLabel);
                    EventTracker.track(event);
                }
            });
        }

        // Unfollow is offered for every portfolio type, unlike the move buttons.
        findViewByIdSafe(R.id.cancel_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> codes = collectStockCodes(true);
                if (codes.size() == 0) {
                    ToastUtils.show(emptyMessage);
                    return;
                }
                showCancelFollowDialog(codes);
                TrackEvent event = new TrackEvent(1202, 2);
                event.addProperty("name", portfolio.getName());
                event.addProperty("type", groupLabel);
                EventTracker.track(event);
            }
        });


        dynamicListView = (DynamicListView) portfolioListView.getRefreshableView();
        dynamicListView.setDivider(null);
        // Dragging only starts from the row's drag_handle view, so taps on the rest of the row
        // still reach the check box.
        dynamicListView.enableDragAndDrop();

        dynamicListView.setDraggableManager(new com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager(R.id.drag_handle));

        // portfolioStocks is still null here. loadStocks hands the real list to the adapter when
        // its response arrives.
        adapter = new EditPortfolioListAdapter(getActivity());
        adapter.setCategory(category);
        adapter.setStocks(portfolioStocks);
        adapter.setCheckedMap(checkedMap);
        adapter.setListener(adapterListener);
        dynamicListView.setAdapter(adapter);

        initHeader();
    }

    private void initHeader() {
        // The list is passed as parent only for layout params. The header is attached by
        // addHeaderView, not by inflate.
        ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_manage_portfolio_header, dynamicListView, false);
        dynamicListView.addHeaderView(header);
        header.findViewById(R.id.titleWrapper).setVisibility(View.GONE);
        final TextView addItemView = (TextView) header.findViewById(R.id.add_item);
        TextView title = (TextView) header.findViewById(R.id.portfolio_manager_title1);
        // Category 3, category 2 and every other category each set their own add-item and title
        // text.
        if (category == 3) {
            addItemView.setText("");
            title.setText("");
        } else if (category == 2) {
            addItemView.setText("");
            title.setText("");
        } else {
            addItemView.setText("");
            title.setText(R.string.portfolio_manage_stock);
        }

        // actionWrapper is looked up in the fragment view, not the header. It is hidden for
        // non-type-1 portfolios, but its listener is still set.
        View actionWrapper = findViewByIdSafe(R.id.actionWrapper);
        if (portfolio.getType() != 1) {
            actionWrapper.setVisibility(View.GONE);
        }
        actionWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current list goes to AddPortfolioItemActivity through StockHolder.
                // onActivityResult reads the added stocks back for request code 1.
                StockHolder.getInstance().setPortfolioStocks(portfolioStocks);
                Intent intent = new Intent(getActivity(), AddPortfolioItemActivity.class);
                intent.putExtra("extra_category", category);
                intent.putExtra("extra_portfolio", portfolio);
                startActivityForResult(intent, 1);
            }
        });
        TextView topTV = (TextView) header.findViewById(R.id.portfolio_manager_title2);
        topTV.setText(R.string.portfolio_manage_top);
    }

    /**
     * Marks every loaded symbol true; does nothing before stocks load.
     */
    private void checkAllItems() {
        if (portfolioStocks == null)
            return;
        for (PortfolioStock ps : portfolioStocks) {
            checkedMap.put(ps.getSymbol(), true);
        }
    }

    /**
     * Puts false for every loaded symbol. loadStocks relies on this to seed an entry for each
     * symbol before any lookup reads the map.
     */
    private void uncheckAllItems() {
        if (portfolioStocks == null)
            return;
        for (PortfolioStock ps : portfolioStocks) {
            checkedMap.put(ps.getSymbol(), false);
        }
    }

    /**
     * False before load, true for an empty list. Example: symbols A, B with A true and B false
     * stop at B and return false.
     */
    private boolean isAllChecked() {
        if (portfolioStocks == null)
            return false;
        for (PortfolioStock ps : portfolioStocks) {
            if (!checkedMap.get(ps.getSymbol())) {
                return false;
            }
        }
        return true;
    }

    // 从当前列表中移除某些选项
    private void removeStocks(List<String> codesToRemove) {
        // The iterator's remove avoids a concurrent-modification error. The matching checkedMap
        // entry is dropped too, so the map holds only listed symbols.
        Iterator<PortfolioStock> it = portfolioStocks.iterator();
        while (it.hasNext()) {
            PortfolioStock stock = it.next();
            if (codesToRemove.contains(stock.getSymbol())) {
                it.remove();
                checkedMap.remove(stock.getSymbol());
            }
        }
        adapter.setStocks(portfolioStocks);
        adapter.notifyDataSetChanged();
        // Removing the last stock switches to the empty page here; onActivityResult hides it again
        // when stocks are added.
        if (portfolioStocks.size() == 0) {
            portfolioListView.showEmptyView(); // 进入空白页面
        }
    }

    /**
     * Keeps list order either way. checkedOnly=false returns every symbol in the current dragged
     * order and is what saveChanges sends; true returns only the checked symbols, for the action
     * buttons.
     */
    private List<String> collectStockCodes(boolean checkedOnly) {
        if (portfolioStocks == null)
            return new ArrayList<>();
        List<String> stockCodes = new ArrayList<>(portfolioStocks.size());
        for (PortfolioStock stock : portfolioStocks) {
            String code = stock.getSymbol();
            if (checkedOnly) {
                if (checkedMap.get(code))
                    stockCodes.add(code);
            } else {
                stockCodes.add(code);
            }
        }
        return stockCodes;
    }


    private void showCancelFollowDialog(final List<String> codes) {
        // The count comes from the checked codes, for example three checked stocks put 3 into the
        // %d slot.
        String message = String.format(Locale.CHINA, "取消关注这%d只%s？", codes.size(), category == 3 ? "" : "");
        new MaterialDialog.Builder(getActivity())
                .title(message)
                .content("其他分组里也将不显示")
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        // The progress dialog opens before the request and is dismissed in both
                        // callbacks.
                        showRequestingDialog();
                        // The codes are joined into a single string argument for one request.
                        ApiManager.peekInstance().getHttpClient()
                                .cancelFollowStocks(NumberFormatUtil.join(codes, ""),
                                        new ClientCallback<ApiResult>(EditPortfolioStockFragment.this) {
                                            @Override
                                            public void onError(SNBFClientException e) {
                                                dismissDialog();
                                                ToastUtils.showError(e);
                                            }

                                            @Override
                                            public void onResponse(ApiResult result) {
                                                dismissDialog();
                                                // The local list shrinks only after the server
                                                // accepts. Then a local broadcast carrying
                                                // extra_portfolio_category 1 announces the change.
                                                removeStocks(codes);
                                                Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                                                intent.putExtra("extra_portfolio_category", 1);
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            }
                                        });
                    }
                }).show();
    }

    // 确认移出分组
    private void showMoveOutDialog(final List<String> codes) {
        new MaterialDialog.Builder(getActivity())
                .title("确定移出分组？")
                .content(String.format(Locale.CHINA, "移出本分组的%s还可以在其他分组里看到", groupLabel))
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        showRequestingDialog();
                        // Sized array so toArray fills it. The request carries the symbols plus
                        // this portfolio's id.
                        String[] valueArray = new String[codes.size()];
                        ApiManager.peekInstance().getHttpClient()
                                .removeStocksFromPortfolio(codes.toArray(valueArray), portfolio.getId(), new ClientCallback<ResultBean>(EditPortfolioStockFragment.this) {
                                    @Override
                                    public void onError(SNBFClientException e) {
                                        dismissDialog();
                                        ToastUtils.showError(e);
                                    }

                                    @Override
                                    public void onResponse(ResultBean result) {
                                        dismissDialog();
                                        // On success the moved-out stocks leave this list. On
                                        // error the list is unchanged.
                                        removeStocks(codes);
                                    }
                                });
                    }
                }).show();
    }

    private void loadStocks() {
        long userId = AccountManager.getInstance().getUserId();
        // Requests page 1 with a page size of 10000, so the group arrives in a single response.
        ApiManager.peekInstance().getHttpClient().getPortfolioStocks(
                userId,
                Integer.valueOf(portfolio.getId()),
                category,
                1,
                10000,
                new ClientCallback<List<PortfolioStock>>(this) {
                    @Override
                    public void onError(SNBFClientException e) {
                        ToastUtils.showError(e);
                    }

                    @Override
                    public void onResponse(List<PortfolioStock> result) {
                        // The filtered list replaces any earlier one. Clearing the checks
                        // afterwards gives every symbol an entry in checkedMap.
                        portfolioStocks = filterValidStocks(result);
                        if (portfolioStocks.size() > 0) {
                            adapter.setStocks(portfolioStocks);
                            uncheckAllItems();
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty result, including when every stock was filtered out, shows
                            // the empty page and leaves the adapter untouched.
                            portfolioListView.showEmptyView();
                        }
                    }
                });
    }

    // 过滤掉名称为空的股票
    private ArrayList<PortfolioStock> filterValidStocks(List<PortfolioStock> objects) {
        // Returns a new list, so the input is never changed. Only the name is tested; an empty
        // name still passes.
        ArrayList<PortfolioStock> list = new ArrayList<>();
        for (PortfolioStock ps : objects) {
            if (ps.getStockName() != null) {
                list.add(ps);
            }
        }
        return list;
    }

    /**
     * Uses the portfolio type to decide whether an id is sent at all.
     */
    public void saveChanges() {
        Integer type = portfolio.getType();
        // The id is only sent for types -1 and 1. For example, type 2 sends a null id together
        // with type 2.
        Integer portfolioId = type != -1 && type != 1 ? null : Integer.valueOf(portfolio.getId());
        ApiManager.peekInstance().getHttpClient().savePortfolioStocks(collectStockCodes(false), portfolioId, type, new ClientCallback<ResultBean>(this) {
            @Override
            public void onError(SNBFClientException e) {
                // Edit mode stays, so the changes can be saved again.
                ToastUtils.showError(e);
            }

            @Override
            public void onResponse(ResultBean result) {
                // isData false means the server refused the save; its error_description is shown
                // when present.
                if (!result.isData()) {
                    ToastUtils.show(result.getError_description() != null ? result.getError_description() : "");
                } else {
                    // On success the activity result is set to OK and EditFinishEvent is posted on
                    // the EventBus.
                    Intent data = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, data);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PortfolioManagerFragment.EditFinishEvent());
                }
            }
        });
    }

    private EditPortfolioListAdapter.OnItemActionListener adapterListener = new EditPortfolioListAdapter.OnItemActionListener() {

        // Move-to-top taps closer than 300 ms apart are ignored.
        private long minInterval = 300L;
        private long lastTime = 0;

        @Override
        public void onMoveToTop(int position) {
            long currentTime = System.currentTimeMillis();
            // position 0 is already the top. lastTime updates even for ignored taps, so taps at 0,
            // 200 and 450 ms act only at 0, because each later gap is under 300.
            if (position > 0 && currentTime - lastTime >= minInterval) {
                PortfolioStock item = adapter.getStock(position);
                dynamicListView.insert(0, item);
            }
            lastTime = currentTime;
        }

        @Override
        public void onCheckChanged() {
            // Keeps the select-all box in step after any single row changes.
            checkAllBox.setChecked(isAllChecked());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the request code 1 used in initHeader's startActivityForResult. A null data
        // intent means nothing is merged.
        if (requestCode == 1 && data != null) {
            ArrayList<PortfolioStock> objects = StockHolder.getInstance().takePortfolioStocks();
            if (objects != null && objects.size() > 0) {
                portfolioListView.hideEmptyView(); // 回到非空白页面
                if (portfolioStocks == null) {
                    portfolioStocks = new ArrayList<>();
                }
                // The added stocks go on top, unchecked. The list is created first if nothing has
                // loaded yet.
                portfolioStocks.addAll(0, objects);
                for (PortfolioStock stock : objects) {
                    checkedMap.put(stock.getSymbol(), false);
                }
                adapter.setStocks(portfolioStocks);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
