/*
 * Holds a recommended user's id and follow state; the boolean reader is named getFollowing, not
 * isFollowing.
 */
package com.sollenex.android.community.model;

/**
 * A user recommended to follow.
 */
public class RecommendUser {

    private long userId;
    private boolean following;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean getFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

}
