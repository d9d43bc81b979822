package com.sollenex.android.trade.model;

import com.google.gson.annotations.JsonAdapter;
import com.sollenex.android.community.model.TimestampDateAdapter;
import com.sollenex.android.community.model.User;

import java.util.Date;

/**
 * A message of a simulated-trading live room: who wrote it, its HTML and when. Only text
 * messages (type 1) and trade notes (type 2) can be shown; the poller drops the others.
 */
public class SpLiveStatus implements Comparable<SpLiveStatus> {

    private long id;
    private int type;
    private User user;
    private String content;
    @JsonAdapter(TimestampDateAdapter.class)
    private Date date;

    /** Messages queue in the order of their ids. */
    @Override
    public int compareTo(SpLiveStatus other) {
        return Long.compare(id, other.id);
    }

    public boolean isSupportedType() {
        return type == 1 || type == 2;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
