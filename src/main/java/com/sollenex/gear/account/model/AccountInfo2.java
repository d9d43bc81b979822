package com.sollenex.gear.account.model;

import android.text.TextUtils;

/**
 * The signed-in account's contact details and the third-party accounts bound to it; an empty name
 * means that account is not bound.
 */
public class AccountInfo2 {

    private long id;
    private String phone;
    private String email;
    private boolean phoneVerified;
    private String weiboName;
    private String weChatName;
    private String qqName;
    private String alipayName;

    public boolean isPhoneBound() {
        return !TextUtils.isEmpty(phone);
    }

    public boolean hasBoundPhone() {
        return isPhoneBound();
    }

    public boolean isEmailBound() {
        return !TextUtils.isEmpty(email);
    }

    public boolean isWeiboBound() {
        return !TextUtils.isEmpty(weiboName);
    }

    public boolean isWeChatBound() {
        return !TextUtils.isEmpty(weChatName);
    }

    public boolean isQQBound() {
        return !TextUtils.isEmpty(qqName);
    }

    public boolean isAlipayBound() {
        return !TextUtils.isEmpty(alipayName);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public String getWeiboName() {
        return weiboName;
    }

    public void setWeiboName(String weiboName) {
        this.weiboName = weiboName;
    }

    public String getWeChatName() {
        return weChatName;
    }

    public void setWeChatName(String weChatName) {
        this.weChatName = weChatName;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getAlipayName() {
        return alipayName;
    }

    public void setAlipayName(String alipayName) {
        this.alipayName = alipayName;
    }

}
