package com.sollenex.gear.account.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a sign-in: the access token for later requests and the signed-in user.
 */
public class LoginResponse {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    private long uid;
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("theme_mode")
    private int themeMode;
    private JsonObject user;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getUid() {
        return uid;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    /**
     * 1 when the user chose the night theme.
     */
    public int getThemeMode() {
        return themeMode;
    }

    /**
     * The signed-in user as the server sent it.
     */
    public JsonObject getUser() {
        return user;
    }
}
