/*
 * Plain holder of a followed-user group's id and name, with no checks; an unset id reads 0 and an
 * unset name reads null.
 */
package com.sollenex.android.community.model;

/**
 * A group of users the user follows.
 */
public class UserGroup {

    private long groupId;
    private String name;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
