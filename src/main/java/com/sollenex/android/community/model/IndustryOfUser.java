package com.sollenex.android.community.model;

/**
 * An industry a new user can pick to be shown its people.
 */
public class IndustryOfUser {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
