package com.sollenex.gear.account.model;

/**
 * A sign-in made with a third-party account, as it is kept after the sign-in: the platform
 * ("weibo", "qq", "wechat") and that platform's user id.
 */
public class ThirdAuthLogonData {

    private String platform;
    private String uid;

    public String getPlatform() {
        return platform;
    }

    public String getUid() {
        return uid;
    }
}
