package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * A group the user sorts the people they follow into, and whether a given user is in it.
 */
public class FriendshipGroup {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("order_id")
    private int orderId;

    @SerializedName("member")
    private boolean member;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrderId() {
        return orderId;
    }

    public boolean isMember() {
        return member;
    }
}
