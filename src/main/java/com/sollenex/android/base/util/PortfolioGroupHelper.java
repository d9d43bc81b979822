/*
 * Shows pickers for putting stocks into portfolio groups and a user into friendship groups, sends
 * the choice to the server and sends local broadcasts. showPortfolioFilter and
 * showPortfolioSelector fetch portfolios for the first pid and build a sorted full list and a
 * pre-checked list. Both lists go to showGroupPickerDialog, whose confirm button calls
 * updatePortfolioGroups. showFriendshipGroups does the same for friendship groups and
 * updateFriendshipGroups. In both pickers adapter position 0 opens a create-group dialog whose
 * result is added to the shown lists. Selector mode stores the ticked ids in UserPreferences, and
 * the next selector call reads them back.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.storage.preferences.UserPreferences;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.view.InputSettingDialog;
import com.sollenex.android.community.adapter.FriendshipGroupAdapter;
import com.sollenex.android.community.model.FriendshipGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.data.local.db.dao.TalkRepository;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.stock.adapter.PortfolioAdapter;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 显示切换自选股分组的dialog
 */
public class PortfolioGroupHelper {

    /**
     * Returns at once for null or empty pids, because the fetch uses pids[0]. The full list holds
     * only type-1 portfolios, sorted ascending by orderId. The checked list holds those the server
     * marks as included, or nothing when updateAllGroup is true. The dialog opens with onceSelect
     * false and no callback.
     */
    public static void showPortfolioFilter(final AppBaseActivity activity,
                                           final int category, final String[] pids, final boolean updateAllGroup) {
        if (pids == null || pids.length == 0) {
            return;
        }

        ApiManager.peekInstance().getHttpClient()
                .getPortfolios(-1, pids[0], category, new ClientCallback<List<Portfolio>>(activity) {
                    @Override
                    public void onError(SNBFClientException e) {
                        ToastUtils.showToast(e);
                    }

                    @Override
                    public void onResponse(List<Portfolio> data) {
                        // The zip subscribes to this same source through both filter chains, so
                        // both lists come from one response. It emits once, after the sorted list
                        // and the checked list are both complete, and so opens the dialog once.
                        Observable<Portfolio> origin = Observable.from(data);
                        Observable<Portfolio> allObservable = origin
                                .filter(new Func1<Portfolio, Boolean>() {
                                    @Override
                                    public Boolean call(Portfolio portfolio) {
                                        return portfolio.getType() == 1;
                                    }
                                });
                        Observable<Portfolio> customObservable = allObservable
                                .filter(new Func1<Portfolio, Boolean>() {
                                    @Override
                                    public Boolean call(Portfolio portfolio) {
                                        return !updateAllGroup && portfolio.isInclude();
                                    }
                                });
                        Observable
                                .zip(allObservable.toSortedList(new Func2<Portfolio, Portfolio, Integer>() {
                                    @Override
                                    public Integer call(Portfolio portfolio, Portfolio portfolio2) {
                                        return portfolio.getOrderId() - portfolio2.getOrderId();
                                    }
                                }), customObservable.toList(), new Func2<List<Portfolio>, List<Portfolio>, Object>() {
                                    @Override
                                    public Object call(List<Portfolio> allPortfolios, List<Portfolio> customPortfolios) {
                                        showGroupPickerDialog(allPortfolios, customPortfolios, activity, category, pids, updateAllGroup, false, null);
                                        return null;
                                    }
                                }).subscribe();
                    }
                });
    }

    /**
     * Works like showPortfolioFilter with three differences. The portfolio named 全部 is kept
     * whatever its type. Ids from the last saved selection also start checked. The dialog opens
     * only when the callback can be told there is more than one portfolio.
     */
    public static void showPortfolioSelector(final AppBaseActivity activity,
                                             final int category, final String[] pids, final boolean updateAllGroup,
                                             final GroupSelectCallback callback) {
        if (pids == null || pids.length == 0) {
            return;
        }

        ApiManager.peekInstance().getHttpClient()
                .getPortfolios(-1, pids[0], category, new ClientCallback<List<Portfolio>>(activity) {
                    @Override
                    public void onError(SNBFClientException e) {
                        ToastUtils.showToast(e);
                    }

                    @Override
                    public void onResponse(List<Portfolio> data) {
                        Observable<Portfolio> origin = Observable.from(data);
                        Observable<Portfolio> allObservable = origin
                                .filter(new Func1<Portfolio, Boolean>() {
                                    @Override
                                    public Boolean call(Portfolio portfolio) {
                                        return portfolio.getType() == 1 ||
                                                "全部".equals(portfolio.getName());
                                    }
                                });
                        Observable<Portfolio> customObservable = allObservable
                                .filter(new Func1<Portfolio, Boolean>() {
                                    @Override
                                    public Boolean call(Portfolio portfolio) {
                                        // The saved selection is a string of ids, each followed by
                                        // a comma (see setLastSelectPortfolioGroups below), so an
                                        // id is tested together with the commas around it.
                                        return (!updateAllGroup && portfolio.isInclude()) ||
                                                ("," + UserPreferences.getLastSelectPortfolioGroups(activity, ""))
                                                        .contains("," + portfolio.getId() + ",");

                                    }
                                });
                        Observable
                                .zip(allObservable.toSortedList(new Func2<Portfolio, Portfolio, Integer>() {
                                    @Override
                                    public Integer call(Portfolio portfolio, Portfolio portfolio2) {
                                        // 全部 always sorts first and the rest go by orderId; for
                                        // example orderIds 3 and 1 plus 全部 give [全部, 1, 3].
                                        if ("全部".equals(portfolio.getName())) {
                                            return -1;
                                        }
                                        if ("全部".equals(portfolio2.getName())) {
                                            return 1;
                                        }
                                        return portfolio.getOrderId() - portfolio2.getOrderId();
                                    }
                                }), customObservable.toList(), new Func2<List<Portfolio>, List<Portfolio>, Object>() {
                                    @Override
                                    public Object call(List<Portfolio> allPortfolios, List<Portfolio> customPortfolios) {
                                        // A list of one entry, for example only 全部, counts as no
                                        // groups. In that case onResult(false) is sent and no
                                        // dialog appears. Otherwise onResult(true) is sent before
                                        // the dialog is shown.
                                        if (allPortfolios != null && allPortfolios.size() > 1) {
                                            if (callback != null) {
                                                callback.onResult(true);
                                            }
                                            showGroupPickerDialog(allPortfolios, customPortfolios, activity, category, pids, updateAllGroup, true, callback);
                                        } else {
                                            if (callback != null) {
                                                callback.onResult(false);
                                            }
                                        }
                                        return null;
                                    }
                                }).subscribe();
                    }
                });
    }

    /**
     * Binds the full and checked lists to a PortfolioAdapter inside a MaterialDialog. Position 0
     * opens the create-group dialog and other positions only toggle their tick. The confirm button
     * first calls onConfirm and then sends the adapter's current checked list. Cancel sends
     * nothing, although in selector mode each toggle has already been saved to preferences.
     */
    @Nullable
    private static void showGroupPickerDialog(List<Portfolio> allPortfolios,
                                                        List<Portfolio> checkedPortfolios, final AppBaseActivity activity,
                                                        final int category, final String[] pids, final boolean updateAllGroup, final boolean onceSelect,
                                                        final GroupSelectCallback callback) {
        final PortfolioAdapter adapter = new PortfolioAdapter();
        adapter.setPortfolios(allPortfolios);
        adapter.setCheckedPortfolios(checkedPortfolios);
        adapter.setOnItemClickListener(new PortfolioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) { // 新建分组
                    final InputSettingDialog dialog = new InputSettingDialog(activity);

                    dialog.setTitle("新建分组");
                    dialog.setHint(ResourceUtils
                            .getString(R.string.tip_nomore_than_eight));
                    // The length cap counts with StringUtils.getLength, so the allowed text may be
                    // shorter than 16 chars.
                    dialog.setFilters(new InputFilter[]{new MaxLengthInputFilter(16)});
                    dialog.setLeftText("取消");
                    dialog.setRightText("确认");
                    dialog.hideUnit();
                    dialog.setInputType(InputType.TYPE_CLASS_TEXT);
                    dialog.setListener(new InputSettingDialog.InputSettingListener() {

                        @Override
                        public boolean isInputAllowed(String input) {
                            // Both checks always pass, so validation happens in onRightClick instead.
                            return true;
                        }

                        @Override
                        public boolean isValid(String input) {
                            return true;
                        }

                        @Override
                        public void onLeftClick() {
                            dialog.dismiss();
                            hideSoftInput(activity);
                        }

                        @Override
                        public void onRightClick(String value) {
                            // A name that is empty or fails StringUtils.hasNoSpecialChar keeps the
                            // input dialog open with a toast. Only a valid name dismisses the
                            // dialog and sends the create request.
                            if (value == null || value.length() == 0) {
                                ToastUtils.showToast("分组名称不能为空");
                            } else if (!StringUtils.hasNoSpecialChar(value)) {
                                ToastUtils.showToast("分组名称不能包含特殊字符");
                            } else {
                                dialog.dismiss();

                                ObservableCallback<JsonObject> observable = new ObservableCallback<>(activity);
                                // The request carries a one-element name list under the picker's
                                // category.
                                ApiManager.peekInstance().getHttpClient().createPortfolioGroups(category,
                                        Arrays.asList(new String[]{value.toString()}), observable);
                                observable
                                        .toObservable(activity)
                                        .subscribe(new Action1<JsonObject>() {
                                            @Override
                                            public void call(JsonObject response) {
                                                // Only a data.items value that is a non-null JSON
                                                // array other than {} is used. Each item is parsed
                                                // into a Portfolio and put at the front of both the
                                                // full list and the checked list, so a new group
                                                // appears ticked at the top. A response without data
                                                // but with error_description shows that text
                                                // instead.
                                                if (response.has("data")) {
                                                    JsonElement jsonElement = response.get("data").getAsJsonObject().get("items");
                                                    if (jsonElement == null || jsonElement.isJsonNull()
                                                            || TextUtils.equals(jsonElement.toString(), "{}")) {
                                                        return;
                                                    }
                                                    JsonArray result = jsonElement.getAsJsonArray();
                                                    Portfolio portfolio;
                                                    List<Portfolio> adapterList;
                                                    for (int i = 0; i < result.size(); ++i) {
                                                        portfolio = GsonProvider.getGson().fromJson(result.get(i).toString(), Portfolio.class);
                                                        // The full list is copied before insertion, while
                                                        // the checked list is taken from the adapter,
                                                        // prepended and set back.
                                                        adapterList = new ArrayList<>(adapter.getPortfolios());
                                                        adapterList.add(0, portfolio);
                                                        adapter.setPortfolios(adapterList);

                                                        adapterList = adapter.getCheckedPortfolios();
                                                        adapterList.add(0, portfolio);
                                                        adapter.setCheckedPortfolios(adapterList);

                                                        adapter.notifyDataSetChanged();
                                                        // One CUSTOM_STOCK_GROUP broadcast with the category
                                                        // goes out for each created item.
                                                        Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_GROUP");
                                                        intent.putExtra("extra_portfolio_category", category);
                                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                                    }
                                                } else if (response.has("error_description")) {
                                                    ToastUtils.showToast(response.get("error_description").getAsString());
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                ToastUtils.showToast(throwable);
                                            }
                                        });

                                // Runs right after the request is started, without waiting for the
                                // response.
                                hideSoftInput(activity);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // Toggling changes only the adapter; the server sees the choice only when
                    // confirm is pressed.
                    adapter.toggleItem(position);

                    // In selector mode each toggle rewrites the saved string as each checked id
                    // plus a comma. For example, ids 5 and 9 give "5,9,", which
                    // showPortfolioSelector matches with its comma test.
                    if (onceSelect) {
                        if (adapter != null && adapter.getCheckedPortfolios() != null) {
                            StringBuilder sb = new StringBuilder();
                            for (Portfolio portfolio : adapter.getCheckedPortfolios()) {
                                sb.append(portfolio.getId());
                                sb.append(",");
                            }
                            UserPreferences.setLastSelectPortfolioGroups(activity, sb.toString());
                        }
                    }
                }
            }
        });
        new MaterialDialog.Builder(activity).title(R.string.select_group).
                positiveText(R.string.confirm).negativeText(R.string.cancel)
                .adapter(adapter, null)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        List<Portfolio> checked = adapter.getCheckedPortfolios();
                        updatePortfolioGroups(activity, category, pids, checked, updateAllGroup);
                    }
                }).show();
    }

    /**
     * Posts to the main-thread scheduler with a 100 ms delay. If the window has no decor view by
     * then nothing happens; otherwise the keyboard is hidden for that window's token.
     */
    public static void hideSoftInput(final AppBaseActivity activity) {
        ThreadUtils.MainThreadScheduler.schedule(new Action0() {
            @Override
            public void call() {
                View view = activity.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputManager =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Groups are sent by name, not id, in checked order; for example checked A and B give ["A",
     * "B"], and nothing checked sends an empty array. Progress is shown first and hidden on both
     * error and response. Success broadcasts CUSTOM_STOCK_FOLLOWED_LIST with the category, and a
     * failed result shows the server message.
     */
    private static void updatePortfolioGroups(AppBaseActivity activity, final int category,
                                              String[] pids, List<Portfolio> portfolios, boolean updateAllGroup) {
        activity.showProgress();
        String[] groupNames = new String[portfolios.size()];
        for (int i = 0; i < portfolios.size(); ++i) {
            groupNames[i] = portfolios.get(i).getName();
        }
        ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>(activity) {
            @Override
            public void onError(SNBFClientException e) {
                activity.hideProgress();
                ToastUtils.showToast(e);
            }

            @Override
            public void onResponse(ApiResult response) {
                activity.hideProgress();
                if (response.isSuccess()) {
                    Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                    intent.putExtra("extra_portfolio_category", category);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    ToastUtils.showToast(response.getMessage());
                }
            }
        };

        // Only updateAllGroup sends every pid; otherwise just pids[0] is updated even if more pids
        // were given.
        if (updateAllGroup) {
            ApiManager.peekInstance().getHttpClient().batchUpdateStockGroups(pids, groupNames, category, callback);
        } else {
            ApiManager.peekInstance().getHttpClient().updateStockGroups(category, pids[0], groupNames, callback);
        }
    }

    /**
     * Fetches the user's friendship groups, flattens the list and keeps groups with id above 1,
     * sorted ascending by orderId. Groups where the user is already a member start checked. An
     * error at any step of the chain only shows a toast.
     */
    public static void showFriendshipGroups(final AppBaseActivity activity, final long userId) {
        AdApi apiClient = ApiManager.peekInstance().getHttpClient();

        ObservableCallback<List<FriendshipGroup>> callback = new ObservableCallback<>(activity);
        apiClient.getFriendshipGroups(userId, callback);
        callback.toObservable(activity)
                .flatMap(new Func1<List<FriendshipGroup>, Observable<FriendshipGroup>>() {
                    @Override
                    public Observable<FriendshipGroup> call(List<FriendshipGroup> friendshipGroupList) {
                        return Observable.from(friendshipGroupList);
                    }
                })
                .filter(new Func1<FriendshipGroup, Boolean>() {

                    @Override
                    public Boolean call(FriendshipGroup friendshipGroup) {
                        // Groups with id 1 or below never appear in the picker, so they cannot be
                        // ticked there.
                        return friendshipGroup.getId() > 1;
                    }
                })
                .toSortedList(new Func2<FriendshipGroup, FriendshipGroup, Integer>() {

                    @Override
                    public Integer call(FriendshipGroup friendshipGroup, FriendshipGroup friendshipGroup2) {
                        return friendshipGroup.getOrderId() - friendshipGroup2.getOrderId();
                    }
                })
                .subscribe(new Action1<List<FriendshipGroup>>() {
                    @Override
                    public void call(List<FriendshipGroup> portfolios) {
                        final FriendshipGroupAdapter adapter = new FriendshipGroupAdapter();
                        List<FriendshipGroup> checked = new ArrayList<>();

                        for (FriendshipGroup group : portfolios) {
                            if (group.isMember()) {
                                checked.add(group);
                            }
                        }

                        adapter.setCheckedGroups(checked);
                        adapter.setGroups(portfolios);
                        adapter.setOnItemClickListener(new FriendshipGroupAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The typed name is sent as entered. A returned group is appended
                                // to the end of the full list. That whole list is saved as JSON in
                                // AppPreferences and USER_GROUP_UPDATED is broadcast. The new
                                // group is then ticked. A null result changes nothing.
                                if (position == 0) { // 新建分组
                                    new MaterialDialog.Builder(activity).title(R.string.create_portfolio).
                                            positiveText(R.string.confirm).negativeText(R.string.cancel)
                                            .input(activity.getString(R.string.tip_nomore_than_eight), null, new MaterialDialog.InputCallback() {

                                                @Override
                                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                                    ObservableCallback<FriendshipGroup> observable = new ObservableCallback<>(activity);
                                                    ApiManager.peekInstance().getHttpClient().createFriendshipGroup(input.toString(), observable);
                                                    observable.toObservable(activity).subscribe(new Action1<FriendshipGroup>() {
                                                        @Override
                                                        public void call(FriendshipGroup portfolio) {
                                                            if (portfolio != null) {
                                                                List<FriendshipGroup> checked = new ArrayList<>(adapter.getGroups());
                                                                checked.add(portfolio);
                                                                AppPreferences.setFriendshipGroups(GsonProvider.getGson().toJson(checked));
                                                                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                                                        new Intent("com.sollenex.android.action.USER_GROUP_UPDATED"));
                                                                adapter.setGroups(checked);

                                                                checked = adapter.getCheckedGroups();
                                                                checked.add(portfolio);
                                                                adapter.setCheckedGroups(checked);
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    }, new Action1<Throwable>() {
                                                        @Override
                                                        public void call(Throwable throwable) {
                                                            ToastUtils.showToast(throwable);
                                                        }
                                                    });
                                                }
                                            }).show();
                                } else {
                                    adapter.toggleItem(position);
                                }
                            }
                        });
                        new MaterialDialog.Builder(activity).title(R.string.select_group).
                                positiveText(R.string.confirm).negativeText(R.string.cancel)
                                .adapter(adapter, null)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The chosen ids are sent and USER_GROUP_UPDATED is
                                        // broadcast at once, before the server answers.
                                        List<FriendshipGroup> checked = adapter.getCheckedGroups();
                                        updateFriendshipGroups(activity, userId, checked);
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                                new Intent("com.sollenex.android.action.USER_GROUP_UPDATED"));
                                    }
                                }).show();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToast(throwable);
                    }
                });
    }

    /**
     * Ids are collected in checked order. Progress is hidden in both outcomes, a failed result
     * shows its message, and success shows nothing.
     */
    private static void updateFriendshipGroups(AppBaseActivity activity, long userId, List<FriendshipGroup> groups) {
        activity.showProgress();
        List<Integer> groupIds = new ArrayList<>();
        for (FriendshipGroup group : groups) {
            groupIds.add(group.getId());
        }
        ApiManager.peekInstance().getHttpClient().setUserGroups(userId, groupIds, new HttpCallback<ApiResult>() {
            @Override
            public void onError(SNBFClientException e) {
                activity.hideProgress();
                ToastUtils.showToast(e);
            }

            @Override
            public void onResponse(ApiResult apiResult) {
                activity.hideProgress();
                if (!apiResult.isSuccess()) {
                    ToastUtils.showToast(apiResult.getMessage());
                }
            }
        });
    }

    /**
     * onResult reports, before any dialog, whether the selector found more than one portfolio.
     * onConfirm fires when the confirm button is pressed, before the update request.
     */
    public interface GroupSelectCallback {
        void onResult(Boolean hasGroups);

        void onConfirm();
    }

    /**
     * Saves the user, then reuses the stored Talk for that user id or creates and saves a new one
     * from the user. The user is set on the talk before it is passed to ChatActivity under the
     * talk extra.
     */
    public static void openChat(User user, Context context) {
        UserRepository.getInstance().saveUser(user);
        Talk talk = TalkRepository.getInstance().getTalk(user.getUserId(), false);
        if (talk == null) {
            talk = Talk.from(user);
            TalkRepository.getInstance().saveTalk(talk);
        }
        talk.setUserRef(user);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("talk", talk);
        context.startActivity(intent);
    }
}
