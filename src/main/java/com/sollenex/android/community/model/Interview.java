/*
 * Groups an interview's title, description, link and id with the list of users taking part, all
 * held as plain fields filled through the setters.
 */
package com.sollenex.android.community.model;

import java.util.List;

/**
 * An interview (a live question session) with the users taking part.
 */
public class Interview {

    private String title;
    private String description;
    /**
     * setUsers stores the list it is given, not a copy, so later changes to that list show up
     * here; the field is null until it is set.
     */
    private List<User> users;
    private String url;
    private long interviewId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getInterviewId() {
        return interviewId;
    }

    public void setInterviewId(long interviewId) {
        this.interviewId = interviewId;
    }

}
