/*
 * Holds one column as plain fields: its id, title, description and total, plus its author as a
 * nested User, with a getter and a setter for each.
 */
package com.sollenex.android.community.model;

/**
 * An original column: its title, description and the author who writes it.
 */
public class Original {

    private long id;
    private String title;
    private String description;
    /**
     * The author is kept as the User object itself rather than an id; setUser stores the reference
     * it is passed, and the field stays null until it is set.
     */
    private User user;
    private int total;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
