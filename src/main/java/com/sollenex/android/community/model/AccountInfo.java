package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account that signed in on this device, as the login history keeps it: who it was and the
 * name it signed in with.
 */
public class AccountInfo {

    @SerializedName("user_id")
    private long userId;

    @SerializedName("screen_name")
    private String screenName;

    /** The phone number or mail address used to sign in. */
    @SerializedName("account")
    private String account;

    @SerializedName("profile_image_url")
    private String profileImageUrl;

    public AccountInfo() {
    }

    public AccountInfo(long userId, String screenName, String account, String profileImageUrl) {
        this.userId = userId;
        this.screenName = screenName;
        this.account = account;
        this.profileImageUrl = profileImageUrl;
    }

    public long getUserId() {
        return userId;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getAccount() {
        return account;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
