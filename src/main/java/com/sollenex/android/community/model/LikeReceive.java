package com.sollenex.android.community.model;

/**
 * A like the user received, on a status or a comment.
 */
public class LikeReceive {

    private Status status;
    private Comment comment;
    private int type;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
