package com.sollenex.android.community.model;

/**
 * A group the user sorts followed users into, and whether a given user is in it.
 */
public class FriendshipGroup {

    private boolean member;
    private int orderId;
    private Integer id;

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

}
