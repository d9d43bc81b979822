package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A chat with one user: who it is with, the last message and how many are unread.
 */
public class Talk implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("user_id")
    private long userId;

    @SerializedName("screen_name")
    private String screenName;

    @SerializedName("last_message")
    private String lastMessage;

    @SerializedName("unread_count")
    private int unreadCount;

    @SerializedName("updated_at")
    private long updatedAt;

    /** What the user wrote in this chat, oldest first. */
    @SerializedName("messages")
    private java.util.ArrayList<String> messages = new java.util.ArrayList<>();

    private transient User userRef;

    /**
     * A new, empty chat with the user of this id.
     */
    public static Talk of(long userId) {
        Talk talk = new Talk();
        talk.userId = userId;
        return talk;
    }

    /**
     * A new, empty chat with this user.
     */
    public static Talk from(User user) {
        Talk talk = new Talk();
        talk.setUserRef(user);
        return talk;
    }

    public long getUserId() {
        return userId;
    }

    public String getScreenName() {
        return screenName;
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

    public java.util.List<String> getMessages() {
        if (messages == null) {
            messages = new java.util.ArrayList<>();
        }
        return messages;
    }

    /**
     * Adds what the user wrote; it becomes the chat's last message.
     */
    public void addMessage(String text, long time) {
        getMessages().add(text);
        lastMessage = text;
        updatedAt = time;
    }

    public User getUserRef() {
        return userRef;
    }

    public void setUserRef(User user) {
        this.userRef = user;
        if (user != null) {
            this.userId = user.getUserId();
            this.screenName = user.getScreenName();
        }
    }
}
