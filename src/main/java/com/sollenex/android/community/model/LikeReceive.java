package com.sollenex.android.community.model;

import java.util.Date;

/**
 * A like the user received, on a status or a comment: who liked it ("user"), when, and the
 * liked status ("type" "STATUS") or comment with its status.
 */
public class LikeReceive {

    private Status status;
    private Comment comment;
    private String type;
    private User user;
    private Date createdAt;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

}
