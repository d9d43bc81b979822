/*
 * Keeps the account's bindings as Gson fills them, with the snake_case keys named in the
 * annotations. Each bound check is true only for a non-empty name, so null and "" both read as
 * unbound. The phone alone changes after loading: clearPhone and bindPhone set it together with
 * its verified flag.
 */
package com.sollenex.gear.account.model;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

/**
 * The signed-in account's bindings: phone, e-mail and the third-party accounts linked to it.
 */
public class AccountInfo2 {

    private String phone;
    /**
     * Read apart from phone, so it says nothing on its own about whether a phone is bound.
     */
    @SerializedName("phone_verified")
    private boolean phoneVerified;
    private String email;
    @SerializedName("qq_name")
    private String qqName;
    @SerializedName("wechat_name")
    private String weChatName;
    @SerializedName("weibo_name")
    private String weiboName;
    @SerializedName("alipay_name")
    private String alipayName;

    public String getPhone() {
        return phone;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a phone of "" gives false here.
     */
    public boolean isPhoneBound() {
        return !TextUtils.isEmpty(phone);
    }

    public boolean hasBoundPhone() {
        return isPhoneBound();
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    /**
     * Forgets the phone after it was unbound.
     */
    public void clearPhone() {
        // Both fields are cleared together, so after an unbind isPhoneVerified does not stay true
        // for a phone that is gone.
        phone = null;
        phoneVerified = false;
    }

    /**
     * Keeps a phone that was bound and verified.
     */
    public void bindPhone(String phone) {
        this.phone = phone;
        phoneVerified = true;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailBound() {
        return !TextUtils.isEmpty(email);
    }

    public String getQQName() {
        return qqName;
    }

    public boolean isQQBound() {
        return !TextUtils.isEmpty(qqName);
    }

    public String getWeChatName() {
        return weChatName;
    }

    public boolean isWeChatBound() {
        return !TextUtils.isEmpty(weChatName);
    }

    public String getWeiboName() {
        return weiboName;
    }

    public boolean isWeiboBound() {
        return !TextUtils.isEmpty(weiboName);
    }

    public String getAlipayName() {
        return alipayName;
    }

    public boolean isAlipayBound() {
        return !TextUtils.isEmpty(alipayName);
    }
}
