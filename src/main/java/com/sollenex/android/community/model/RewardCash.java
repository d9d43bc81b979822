/*
 * Data holder for one reward entry. Every method reads or writes a single field with no checks or
 * conversions, so values arrive exactly as the data gave them.
 */
package com.sollenex.android.community.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One reward given to a status: who gave it (name, avatar, badges), the amount in cents and the note.
 */
public class RewardCash {

    private long userId;
    private String name;
    private String description;
    private String largeImageUrl;
    /**
     * A long, so large cent totals have room. Shown amounts divide by 100: 1250 is 12.50.
     */
    private long amount;
    /**
     * Typed as ArrayList, so setVerifiedFlags takes no other List kind. The getter returns the
     * stored list itself and may return null.
     */
    private ArrayList<UserVerifiedType> verifiedFlags;
    private String smallImageUrl;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public ArrayList<UserVerifiedType> getVerifiedFlags() {
        return verifiedFlags;
    }

    public void setVerifiedFlags(ArrayList<UserVerifiedType> verifiedFlags) {
        this.verifiedFlags = verifiedFlags;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

}
