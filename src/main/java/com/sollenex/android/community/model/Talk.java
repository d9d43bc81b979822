package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * A chat with one user: who it is with, the last message and how many are unread.
 */
public class Talk {

    @SerializedName("user_id")
    private long userId;

    @SerializedName("last_message")
    private String lastMessage;

    @SerializedName("unread_count")
    private int unreadCount;

    @SerializedName("updated_at")
    private long updatedAt;

    private transient User userRef;

    /**
     * A new, empty chat with this user.
     */
    public static Talk from(User user) {
        Talk talk = new Talk();
        talk.userId = user.getUserId();
        talk.userRef = user;
        return talk;
    }

    public long getUserId() {
        return userId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public User getUserRef() {
        return userRef;
    }

    public void setUserRef(User user) {
        this.userRef = user;
        if (user != null) {
            this.userId = user.getUserId();
        }
    }
}
