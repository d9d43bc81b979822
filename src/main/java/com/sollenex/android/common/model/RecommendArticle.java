package com.sollenex.android.common.model;

/**
 * An article recommended under a status.
 */
public class RecommendArticle {

    private long statusId;

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

}
