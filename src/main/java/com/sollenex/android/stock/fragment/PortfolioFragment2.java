/*
 * Shows the portfolio groups of one category in a drag-sortable list where the user can add,
 * rename and delete groups. The presenter does the data work and reports back through the
 * GroupListener methods. onViewCreated reads the category, builds the list and asks for a load.
 * onGroupsLoaded then swaps in the returned list, which the row handlers and collectGroupIds read
 * by position. A local broadcast triggers a reload between onCreate and onDestroy, and on pause,
 * refreshGroups or finishEditing the current order of group ids goes back to the presenter to be
 * saved.
 */
package com.sollenex.android.stock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.sollenex.android.R;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.StringUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.group.GroupContract;
import com.sollenex.android.common.adapter.ManageGroupAdapter;
import com.sollenex.android.common.model.BaseGroupInfo;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.android.commonui.view.InputSettingDialog;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.presenter.PortfolioGroupPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import rx.functions.Action0;

public class PortfolioFragment2 extends PresenterFragment implements GroupContract.GroupListener {
    private PortfolioListView portfolioListView;
    private ManageGroupAdapter adapter;
    /**
     * The list that row positions from the adapter's callbacks index into; onGroupsLoaded replaces
     * it, while later additions and removals change this object in place.
     */
    private List<BaseGroupInfo> groups = new ArrayList();
    private List<BaseGroupInfo> allGroups = new ArrayList();
    /**
     * Read from the arguments, falling back to 1 when the key is absent; passed to the load, add,
     * rename and reorder calls so each acts on this category.
     */
    private int category;


    /**
     * Returns the concrete type that the casts of presenter below rely on, and passes the fragment
     * itself so results arrive in the GroupListener methods.
     */
    public PortfolioGroupPresenter buildPresenter(){
        return new PortfolioGroupPresenter(this);
    }

    @Override
    public Presenter createPresenter() {
        return buildPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portfolio_group, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getSafeActionBar().hide();
        Bundle args = getArguments();
        // getArguments is read without a null check, so the fragment must be created with an
        // arguments bundle.
        category = args.getInt("extra_portfolio_category",1);
        // initViews runs before the load so the adapter exists when onGroupsLoaded calls
        // adapter.setGroups on it.
        initViews();
        ((PortfolioGroupPresenter)presenter).loadPortfolios(category);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter customStockFilter = new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
        // Registered here and unregistered in onDestroy, so reloads keep happening across view
        // recreation while the fragment lives.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(groupChangedReceiver, customStockFilter);
    }

    /**
     * The broadcast carries no data that is read; any receipt triggers a full reload whose result
     * comes back through onGroupsLoaded.
     */
    private BroadcastReceiver groupChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((PortfolioGroupPresenter)presenter).loadPortfolios(category);
        }
    };

    private void initViews() {

        portfolioListView = (PortfolioListView) findViewByIdSafe(R.id.portfolio_list);
        portfolioListView.setPullToRefreshEnabled(false);

        //设置顺序可变
        final DynamicListView listView = (DynamicListView) portfolioListView.getRefreshableView();
        listView.setDivider(null);
        listView.enableDragAndDrop();
        // Dragging starts only from a touch on the view with id drag_handle inside a row, not from
        // anywhere in the row.
        listView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));

        adapter = new ManageGroupAdapter(getActivity());
        // At this point groups is still the initial empty list; the loaded list reaches the
        // adapter in onGroupsLoaded.
        adapter.setGroups(groups);

        adapter.setListener(new ManageGroupAdapter.GroupActionListener() {
            @Override
            public void onDeleteGroup(int position) {

                // position is used directly as an index into groups, so it must lie within the
                // list's size or get throws.
                final BaseGroupInfo groupInfo = groups.get(position);
                if (groupInfo != null) {
                    // Nothing is removed here; deleteGroup is requested only on the positive
                    // button, tracking event 1203 with value 1 follows, and the row goes away when
                    // onGroupRemoved arrives.
                    new MaterialDialog.Builder(getActivity())
                            .title("删除当前分组？")
                            .content("删除之后不能恢复")
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ((PortfolioGroupPresenter)presenter).deleteGroup(groupInfo);
                                    TrackEvent te = new TrackEvent(1203, 1);
                                    te.addParam("name", groupInfo.mName);
                                    EventTracker.track(te);
                                }
                            }).show();
                }
            }

            @Override
            public void onRenameGroup(int position, String name) {
                // The new name and the category go to the presenter; this method does not change
                // the list itself.
                BaseGroupInfo groupInfo = groups.get(position);
                if (groupInfo != null) {
                    ((PortfolioGroupPresenter)presenter).updateGroup(groupInfo,name,category);
                }
            }
        });

        listView.setAdapter(adapter);
        addHeader(listView);
    }

    private void addHeader(DynamicListView listView) {
        // Inflated against the list for its layout params but not attached; addHeaderView places
        // it above the group rows.
        ViewGroup headerView = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.frag_manage_portfolio_header, listView, false);
        TextView txtAdd = (TextView) headerView.findViewById(R.id.add_item);
        txtAdd.setText("");
        listView.addHeaderView(headerView);

        // Tapping the header's add item opens the dialog for naming a new group.
        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    showAddGroupDialog();

            }
        });
        TextView tv_manager1 = (TextView) headerView.findViewById(R.id.portfolio_manager_title1);
        tv_manager1.setText(R.string.portfolio_manage_group);

        TextView tv_manager2 = (TextView) headerView.findViewById(R.id.portfolio_manager_title2);
        tv_manager2.setText(R.string.portfolio_manage_show);

    }

    /**
     * The dialog's own isValid and isInputAllowed accept any text, so the empty-name and
     * StringUtils.isValidName checks happen in onRightClick. A failing check shows a toast and
     * returns before dismiss, keeping the dialog open; for example, an empty entry stops at the
     * first check.
     */
    private void showAddGroupDialog() {
        final InputSettingDialog dialog = new InputSettingDialog(getActivity());
        dialog.setTitle("");
        dialog.setHint(getString(R.string.tip_nomore_than_eight));
        dialog.setFilters(new InputFilter[]{});
        dialog.setLeftText("");
        dialog.setRightText("");
        dialog.hideUnit();
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setListener(new InputSettingDialog.InputSettingListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                hideKeyboard();
            }

            @Override
            public boolean isValid(String inputString) {
                return true;
            }

            @Override
            public boolean isInputAllowed(String inputString) {
                return true;
            }

            @Override
            public void onRightClick(String inputString) {
                if (inputString == null || inputString.length() == 0) {
                    ToastUtils.show("分组名称不能为空");
                    return;
                }

                if (!StringUtils.isValidName(inputString)) {
                    ToastUtils.show("分组名称不能包含特殊字符");
                    return;
                }

                dialog.dismiss();

                ((PortfolioGroupPresenter)presenter).loadPortfolioItems(category, Arrays.asList(new String[]{inputString}));
                hideKeyboard();
                // Event 1203 with value 0 is sent for an add, against value 1 for a delete.
                EventTracker.track(new TrackEvent(1203, 0));
            }
        });

        dialog.show();
    }

    @Override
    public void onPause() {
        // Saving on each pause means leaving the screen by any route sends the current order;
        // focus is cleared from the list before the ids are collected.
        super.onPause();
        portfolioListView.clearFocus();
        ((PortfolioGroupPresenter)presenter).reorderGroups(collectGroupIds(),category);
    }

    private long[] collectGroupIds() {
        // Copies mId of each group in list order, so groups with ids 7, 3 and 9 give [7, 3, 9]; an
        // empty list yields an empty array.
        int count = groups.size();
        long[] groupIds = new long[count];
        for (int i = 0; i < count; i++) {
            groupIds[i] = groups.get(i).mId;
        }
        return groupIds;
    }



    @Override
    public void onGroupsLoaded(List<BaseGroupInfo> groups) {
        // The presenter's list replaces the field and the same object is given to the adapter, so
        // later in-place changes to groups are what notifyDataSetChanged reports.
        this.groups = groups;
        adapter.setGroups(this.groups);
        adapter.notifyDataSetChanged();

        for(BaseGroupInfo groupInfo : groups) {
            allGroups.add(groupInfo);
        }
    }

    @Override
    public void onGroupRemoved(BaseGroupInfo group) {
        // Relies on BaseGroupInfo equality; a group not in the list, such as a repeated removal
        // callback, changes nothing.
        if(groups.contains(group)){
            groups.remove(group);
            allGroups.remove(group);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGroupUpdated(BaseGroupInfo group) {

    }

    @Override
    public void onGroupAdded(BaseGroupInfo groupInfo) {
        // Appended at the end, so the new group is last in the order that collectGroupIds later
        // sends.
        groups.add(groupInfo);
        allGroups.add(groupInfo);
        adapter.notifyDataSetChanged();
    }

    /**
     * If collecting ids or the reorder request throws, for instance when portfolioListView has not
     * been set yet, a group-changed event is posted instead so listeners still hear of a change.
     */
    public void refreshGroups() {
        try {
            portfolioListView.clearFocus();
            ((PortfolioGroupPresenter)presenter).reorderGroups(collectGroupIds(),category);
        } catch (Exception e) {
            EventBus.getDefault().post(new PortfolioGroupChangedEvent.Event());
        }
    }

    /** The manager's close: the groups' order is saved and the manager hears this tab is done. */
    public void finishEditing() {
        // The reorder request is made before EditFinishEvent is posted, so handlers of that event
        // run after the save has been asked for.
        refreshGroups();
        EventBus.getDefault().post(new PortfolioManagerFragment.EditFinishEvent());
    }

    @Override
    public void onRefresh() {
        // Only posts a group-changed event on the EventBus; this method does not reload the list
        // itself.
        EventBus.getDefault().post(new PortfolioGroupChangedEvent.Event());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; LocalBroadcastManager keeps one instance per
        // application, so the two contexts reach the same manager.
        LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(groupChangedReceiver);
    }

    // Hides the soft keyboard after a short delay
    public void hideKeyboard() {
        // Runs on the main thread after 100 ms; when peekDecorView returns null the window has no
        // decor yet and nothing is hidden.
        ThreadUtils.MainThreadScheduler.schedule(new Action0() {
            @Override
            public void call() {
                final View v = getActivity().getWindow().peekDecorView();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }
}
