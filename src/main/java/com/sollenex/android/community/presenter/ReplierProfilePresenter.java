/*
 * Loads a user's profile and account balance for a profile screen, and keeps the user's real-name
 * verification flag. start() fetches only when the presenter was built with mode 1; in any other
 * mode this class requests nothing. The profile and balance requests run separately, and each
 * pushes its own result to the view. The profile callback also sets the flag that isVerified()
 * exposes. Both callbacks cast the view to ReplierProfileActivity, so the view must be that
 * activity.
 */
package com.sollenex.android.community.presenter;

import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.community.ReplierProfileActivity;
import com.sollenex.android.community.contract.ReplierProfileContract;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;

public class ReplierProfilePresenter implements ReplierProfileContract.Presenter {

    private ReplierProfileContract.View view;
    /**
     * Starts false and changes only when a profile response arrives, so isVerified() reports
     * unverified until then.
     */
    private boolean verified = false;

    private long userId;
    private int mode;

    public ReplierProfilePresenter(ReplierProfileContract.View view, long userId, int mode) {
        this.view = view;
        this.mode = mode;
        this.userId = userId;
    }

    public void loadUserInfo(long userId) {
        Logger.d("getUserInfo userId = " + userId);
        ClientCallback<User> callback = new ClientCallback<User>((ReplierProfileActivity) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            @Override
            public void onResponse(User response) {
                handleUserInfo(response);
            }
        };
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getUserInfo(userId, callback);
    }

    private void handleUserInfo(User user) {
        Logger.d("handleUserInfoResponse user.isVerifiedRealName = " + user.isVerifiedRealName());
        // The flag is stored before updateVerifyStatus runs, so a view that reads isVerified()
        // during that call already sees the new value. showUser follows in both branches.
        if (user.isVerifiedRealName()) {
            verified = true;
            view.updateVerifyStatus();
        } else {
            verified = false;
            view.updateVerifyStatus();
        }
        view.showUser(user);
    }

    public boolean isVerified() {
        return verified;
    }

    public void loadBalance(long userId) {
        ClientCallback<JsonObject> callback = new ClientCallback<JsonObject>((ReplierProfileActivity) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            @Override
            public void onResponse(JsonObject response) {
                // A response without an amount field is ignored and the balance on screen stays as
                // it was. For this call the user id is sent as a string.
                if (!JsonUtils.isMissing(response, "amount")) {
                    float balance = response.get("amount").getAsFloat();
                    view.showBalance(balance);
                }
            }
        };
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getBalance(String.valueOf(userId), callback);
    }

    @Override
    public void start() {
        if (mode == 1) {
            loadUserInfo(userId);
            loadBalance(userId);
        }
    }

    @Override
    public void release() {

    }
}
