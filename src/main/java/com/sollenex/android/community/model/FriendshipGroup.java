/*
 * Holds one group as Gson reads it from JSON, with the key order_id mapped onto orderId and every
 * other field matched by its own name.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * A group the user sorts followed users into, and whether a given user is in it.
 */
public class FriendshipGroup {

    private boolean member;
    @SerializedName("order_id")
    private int orderId;
    /**
     * Boxed Integer, so it stays null when the JSON carries no id, whereas the primitive orderId
     * reads as 0 in that case.
     */
    private Integer id;
    private String name;

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the same field as isMember.
     */
    public boolean getMember() {
        return member;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
