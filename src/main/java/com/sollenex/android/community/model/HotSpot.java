package com.sollenex.android.community.model;

/**
 * A hot topic of the public timeline's hot row: its title, picture and link.
 */
public class HotSpot {

    private long id;
    private String title;
    private String pic;
    private String target;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getTarget() {
        return target;
    }
}
