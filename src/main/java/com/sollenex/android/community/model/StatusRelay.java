package com.sollenex.android.community.model;

import java.util.List;

/**
 * A page of the reposts of a status, with the id to ask the next page from.
 */
public class StatusRelay {

    private List<Relay> items;
    private long nextMaxId;

    public List<Relay> getItems() {
        return items;
    }

    public void setItems(List<Relay> items) {
        this.items = items;
    }

    public long getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(long nextMaxId) {
        this.nextMaxId = nextMaxId;
    }

    /**
     * A repost: who made it, when (epoch milliseconds) and what they wrote.
     */
    public static class Relay {

        private long id;
        private User user;
        private long createdAt;
        private String description;

        public long getId() {
            return id;
        }

        public User getUser() {
            return user;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getDescription() {
            return description;
        }
    }
}
