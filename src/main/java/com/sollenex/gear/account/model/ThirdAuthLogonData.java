package com.sollenex.gear.account.model;

/**
 * What a third-party sign-in returns.
 */
public class ThirdAuthLogonData {

    private String platform;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

}
