/*
 * Loads a paged list of users tied to one user id, and sends follow or unfollow requests for that
 * screen. start() requests the first page, and later pages come through loadUsers with the
 * caller's count and page. Follow and unfollow only log the server's answer and show errors as
 * toasts; no view method runs for their results. Every callback casts the view to RequestOwner.
 */
package com.sollenex.android.community.presenter;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.client.RequestOwner;
import com.sollenex.android.community.contract.RecommendUserContract;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;

import java.util.ArrayList;

public class UserFollowPresenter implements RecommendUserContract.Presenter {

    private RecommendUserContract.View view;

    private int userId;

    public UserFollowPresenter(RecommendUserContract.View view, int userId) {
        this.view = view;
        this.userId = userId;
    }

    @Override
    public void start() {
        // First page of 15 users
        loadUsers(userId, 15, 1, false);
    }

    @Override
    public void release() {

    }

    @Override
    public void loadUsers(int userId, int count, int page, boolean clear) {
        ApiManager.peekInstance();
        // count and page go to the server as given, and the id sent is this.userId from the
        // constructor.
        ApiManager.getHttpClient().getUserList(this.userId, count, page, new ClientCallback<ArrayList<User>>((RequestOwner) view) {
            @Override
            public void onResponse(ArrayList<User> response) {
                Logger.d("onResponse response = " + response);
                view.showUsers(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                Logger.d("onErrorResponse error = " + error);
                ToastUtils.showError(error);
                // On failure the view still receives showUsers, with a null list, after the toast.
                view.showUsers((ArrayList<User>) null);
            }
        });
    }

    @Override
    public void unfollowUser(long userId) {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().unfollowUser(userId, new ClientCallback<ApiResult>((RequestOwner) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
                Logger.d("un follow User onErrorResponse error = " + error);
            }

            @Override
            public void onResponse(ApiResult response) {
                // Only the response is logged; the follow state on screen is not changed here.
                Logger.d("un follow User onResponse response = " + response);
            }
        });
    }

    @Override
    public void followUser(long userId) {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().followUser(userId, new ClientCallback<ApiResult>((RequestOwner) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
                Logger.d("onErrorResponse error = " + error);
            }

            @Override
            public void onResponse(ApiResult response) {
                // isSuccess is only logged, and no view method runs for either result.
                Logger.d("onResponse isSuccess = " + response.isSuccess());
            }
        });
    }
}
