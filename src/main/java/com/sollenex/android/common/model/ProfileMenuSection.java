package com.sollenex.android.common.model;

import java.util.List;

/**
 * A section of the profile page menu: its title and entries.
 */
public class ProfileMenuSection {

    private String section;
    private List<ProfileMenuItem> list;

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public List<ProfileMenuItem> getList() {
        return list;
    }

    public void setList(List<ProfileMenuItem> list) {
        this.list = list;
    }

}
