/*
 * Gives CheckableGroupAdapter the friendship group's id, its name and the text for creating a
 * group. The base class holds the items and the checked set. The public methods here only rename
 * the base's item and checked accessors for groups.
 */
package com.sollenex.android.community.adapter;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.CheckableGroupAdapter;
import com.sollenex.android.community.model.FriendshipGroup;

import java.util.List;

/**
 * The groups a followed user can be put in, checked where the user is.
 */
public class FriendshipGroupAdapter extends CheckableGroupAdapter<FriendshipGroup> {

    @Override
    protected long idOf(FriendshipGroup item) {
        return item.getId();
    }

    @Override
    protected String nameOf(FriendshipGroup item) {
        return item.getName();
    }

    @Override
    protected int createTextRes() {
        // The string resource the base shows for creating a new group.
        return R.string.create_friendship_group;
    }

    public List<FriendshipGroup> getGroups() {
        return getItems();
    }

    public void setGroups(List<FriendshipGroup> groups) {
        setItems(groups);
    }

    public List<FriendshipGroup> getCheckedGroups() {
        return getChecked();
    }

    public void setCheckedGroups(List<FriendshipGroup> groups) {
        // Passes the groups to the base, which decides how they match the listed items.
        setChecked(groups);
    }
}
