package com.sollenex.android.community.model;

import java.util.List;

/**
 * A group of recommended users under a name (say, the users that write on one stock).
 */
public class RecommendUserGroup {

    private String name;
    private List<User> users;

    public String getName() {
        return name;
    }

    public List<User> getUsers() {
        return users;
    }
}
