/*
 * Feeds a recommendation screen with two separate server lists: groups of recommended users and
 * recommended industries. start() fires both requests back to back, and each callback hands its
 * own result to the view, so the two lists can render in either order. An error from either
 * request is logged and shown as a toast, and the view is not told about it. The view also serves
 * as the RequestOwner for every callback, so it must implement that interface or the cast throws
 * ClassCastException.
 */
package com.sollenex.android.community.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.client.RequestOwner;
import com.sollenex.android.community.contract.RecommendContract;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.RecommendUserGroup;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecommendPresenter implements RecommendContract.Presenter {

    private RecommendContract.View view;

    public RecommendPresenter(RecommendContract.View view) {
        this.view = view;
    }

    public void loadRecommendUsers() {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getRecommendUserGroups(new ClientCallback<JsonObject>((RequestOwner) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                Logger.d("onErrorResponse error = " + error);
                ToastUtils.showError(error);
            }

            @Override
            public void onResponse(JsonObject response) {
                Logger.d("getRecommendUser response = " + response);
                // The groups array is taken out of the wrapper object and converted by Gson with a
                // TypeToken, which keeps the RecommendUserGroup element type that List.class alone
                // would lose. If the response is null or has no groups key, the view receives
                // nothing.
                if (response != null && response.has("groups")) {
                    JsonArray groups = response.getAsJsonArray("groups");
                    Type type = new TypeToken<List<RecommendUserGroup>>() {
                    }.getType();
                    List<RecommendUserGroup> userGroup = GsonProvider.getGson().fromJson(groups, type);
                    Logger.d("getRecommendUser userGroup = " + userGroup);
                    view.showRecommendUserGroups(userGroup);
                }
            }
        });
    }

    public void loadRecommendIndustries() {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getRecommendIndustries(new ClientCallback<ArrayList<IndustryOfUser>>((RequestOwner) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                Logger.d("getRecommendIndustry onErrorResponse error = " + error);
                ToastUtils.showError(error);
            }

            @Override
            public void onResponse(ArrayList<IndustryOfUser> response) {
                Logger.d("getRecommendIndustry onResponse response = " + response);
                // The deserialized industry list goes to the view as received, with no wrapper
                // object to unpack.
                view.showIndustries(response);
            }
        });
    }

    @Override
    public void start() {
        loadRecommendUsers();
        loadRecommendIndustries();
    }

    @Override
    public void release() {

    }
}
