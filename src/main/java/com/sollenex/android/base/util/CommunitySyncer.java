package com.sollenex.android.base.util;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;

/**
 * Keeps the signed-in user's community data that screens read offline: the groups the user sorts
 * followed people into.
 */
public class CommunitySyncer {

    private static final CommunitySyncer INSTANCE = new CommunitySyncer();

    private CommunitySyncer() {
    }

    public static CommunitySyncer getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the user's friendship groups as the server lists them; a failure keeps the stored ones.
     */
    public void sync() {
        ApiManager.getHttpClient().getFriendshipGroups(AccountManager.getInstance().getUid(), new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (result != null && result.has("list")) {
                    AppPreferences.setFriendshipGroups(result.get("list").toString());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
            }
        });
    }
}
