package com.sollenex.android.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Users in the order of their names, in sections by the name's first letter ("#" for names that
 * don't start with a letter). The users in selectedUsers show checked.
 */
public class AlphabetIndexUserAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private final List<User> selectedUsers;
    private final List<User> users = new ArrayList<>();
    private boolean headersVisible = true;

    public AlphabetIndexUserAdapter(Context context, List<User> selectedUsers, List<User> users) {
        this.context = context;
        this.selectedUsers = selectedUsers;
        setItems(users);
    }

    public void setItems(List<User> items) {
        users.clear();
        if (items != null) {
            users.addAll(items);
        }
        Collections.sort(users, (a, b) -> {
            boolean otherA = "#".equals(letterOf(a));
            boolean otherB = "#".equals(letterOf(b));
            if (otherA != otherB) {
                return otherA ? -1 : 1;
            }
            return nameOf(a).compareToIgnoreCase(nameOf(b));
        });
        notifyDataSetChanged();
    }

    public void setHeadersVisible(boolean visible) {
        this.headersVisible = visible;
        notifyDataSetChanged();
    }

    private static String nameOf(User user) {
        return user == null || user.getScreenName() == null ? "" : user.getScreenName();
    }

    /** The section letter of a user's name. */
    static String letterOf(User user) {
        String name = nameOf(user);
        if (TextUtils.isEmpty(name) || !Character.isLetter(name.charAt(0))) {
            return "#";
        }
        return name.substring(0, 1).toUpperCase(Locale.US);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        User user = users.get(position);
        android.widget.CheckedTextView row = (android.widget.CheckedTextView) convertView;
        row.setText(user.getScreenName());
        row.setChecked(selectedUsers != null && selectedUsers.contains(user));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            convertView.setBackgroundColor(0xFFF0F1F4);
        }
        ((TextView) convertView).setText(letterOf(users.get(position)));
        convertView.setVisibility(headersVisible ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return letterOf(users.get(position)).charAt(0);
    }
}
