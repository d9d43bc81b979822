/*
 * Manages the user's portfolio groups for a fragment: it lists, creates, renames, deletes and
 * reorders them through the HTTP client and reports each change to a GroupContract.GroupListener.
 * Server Portfolio objects are converted into BaseGroupInfo before they reach the listener. The
 * listener is also cast to PortfolioFragment2, and that fragment is what every ClientCallback is
 * built with, so both roles must be filled by the same object. Every failure shows a toast, and
 * only reorderGroups still notifies the listener after an error.
 */
package com.sollenex.android.stock.presenter;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.group.GroupContract;
import com.sollenex.android.common.model.BaseGroupInfo;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.PortfolioFragment2;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.ResultBean;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选组合分组列表
 */

public class PortfolioGroupPresenter implements GroupContract.GroupView {
    private GroupContract.GroupListener view;
    private PortfolioFragment2 fragment;

    public PortfolioGroupPresenter(GroupContract.GroupListener view) {
        super();
        this.view = view;
        // Precondition: the listener must be a PortfolioFragment2, otherwise the constructor
        // throws ClassCastException.
        fragment = (PortfolioFragment2) view;
    }

    public void loadPortfolios(int groupId) {
        // Groups are requested for the current account's user id, with the second filter argument
        // left null.
        ApiManager.peekInstance().getHttpClient().getPortfolioGroups(AccountManager.getInstance().getUserId(), null, groupId, new ClientCallback<List<Portfolio>>(fragment) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(List<Portfolio> obj) {
                // The group list keeps the server's order. mIsDelete is true only when the
                // portfolio type is 1, so type 0 or 2 gives false.
                List<BaseGroupInfo> groups = new ArrayList<>();
                for (Portfolio group : obj) {
                    BaseGroupInfo groupInfo = new BaseGroupInfo();
                    groupInfo.mId = group.getId();
                    groupInfo.mName = translateGroupName(group.getName());
                    groupInfo.mOrderId = group.getOrderId();
                    groupInfo.mIsDelete = group.getType() == 1;
                    groups.add(groupInfo);
                }
                view.onGroupsLoaded(groups);
            }
        });
    }

    /**
     * Five fixed long labels are shortened for display, and any other name comes back unchanged. A
     * null name would throw, because switch on a String dereferences it.
     */
    private String translateGroupName(String name) {
        switch (name) {
            case "只看美股":
                name = "美股";
                break;
            case "只看沪深":
                name = "沪深";
                break;
            case "只看港股":
                name = "港股";
                break;
            case "我的持仓":
                name = "模拟";
                break;
            case "我的组合":
                name = "我的";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Calls createPortfolioGroups and adds each returned item to the view one at a time through
     * onGroupAdded. These names are not run through translateGroupName, and every created group is
     * marked as deletable.
     */
    public void loadPortfolioItems(int type, List<String> symbols) {
        ApiManager.peekInstance().getHttpClient().createPortfolioGroups(type, symbols, new ClientCallback<JsonObject>(fragment) {

            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(JsonObject obj) {
                // Without "data" the only feedback is error_description when the response has one.
                // Otherwise the response is ignored silently.
                if (obj.has("data")) {
                    JsonElement itemsObj = obj.get("data").getAsJsonObject().get("items");
                    // A missing, JSON-null or empty-object items value is skipped, because
                    // getAsJsonArray on an object would throw.
                    if (null != itemsObj && !itemsObj.isJsonNull() && !TextUtils.equals(itemsObj.toString(), "{}")) {
                        JsonArray itemsArray = itemsObj.getAsJsonArray();
                        for (int i = 0; i < itemsArray.size(); i++) {
                            // Each element is serialized back to a string and parsed again into a
                            // Portfolio.
                            Portfolio portfolio = GsonProvider.getGson().fromJson(itemsArray.get(i).toString(), Portfolio.class);
                            BaseGroupInfo groupInfo = new BaseGroupInfo();
                            groupInfo.mId = portfolio.getId();
                            groupInfo.mName = portfolio.getName();
                            groupInfo.mOrderId = portfolio.getOrderId();
                            groupInfo.mIsDelete = true;
                            view.onGroupAdded(groupInfo);
                        }

                    }
                } else {
                    if (obj.has("error_description")) {
                        ToastUtils.showToast(obj.get("error_description").getAsString());
                    }
                }
            }
        });

    }

    /**
     * The passed-in group is only changed after the server reports isData as true. The same
     * instance is then changed in place and handed back, so other holders of it see the new name.
     */
    public void updateGroup(final BaseGroupInfo group, final String newName, final int type) {
        ApiManager.peekInstance().getHttpClient().updatePortfolioGroup(group.mId, newName, type, new ClientCallback<ResultBean>(fragment) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(ResultBean resultBean) {
                if (resultBean.isData()) {
                    group.mName = newName;
                    view.onGroupUpdated(group);
                } else {
                    ToastUtils.showToast(resultBean.getError_description());
                }
            }
        });
    }

    /**
     * The listener is told about the removal only when the server confirms it. Otherwise the
     * server's error_description is shown.
     */
    public void deleteGroup(final BaseGroupInfo group) {
        ApiManager.peekInstance().getHttpClient().deletePortfolioGroup(group.mId, new ClientCallback<ResultBean>(fragment) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onSuccess(ResultBean resultBean) {
                if (resultBean.isData()) {
                    view.onGroupRemoved(group);
                } else {
                    ToastUtils.showToast(resultBean.getError_description());
                }
            }
        });
    }

    /**
     * ids are sent in the order given, together with groupType.
     */
    public void reorderGroups(long[] ids, int groupType) {
        ApiManager.peekInstance().getHttpClient().sortPortfolioGroups(ids, groupType,
                new ClientCallback<ResultBean>(fragment) {
                    @Override
                    public void onError(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                        // onRefresh runs on error as well as on success, so the view always
                        // announces the group order. Success does not check isData.
                        view.onRefresh();
                    }

                    @Override
                    public void onSuccess(ResultBean resultBean) {
                        view.onRefresh();
                    }
                });
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
