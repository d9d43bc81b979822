package com.sollenex.android.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.R;
import com.sollenex.android.common.model.BaseGroupInfo;

import java.util.Collections;
import java.util.List;

/**
 * The group editor's rows: a drag handle, the group's name and, for groups the user may delete, a
 * delete button. The rows work on the caller's own list: dragging a row swaps the groups in it, and
 * a deletable group's name is editable, renamed when the name field loses focus with a new name.
 */
public class ManageGroupAdapter extends BaseAdapter implements Swappable {

    /**
     * What the user asked for on a row, by the row's position in the group list.
     */
    public interface GroupActionListener {
        void onDeleteGroup(int position);

        void onRenameGroup(int position, String name);
    }

    private final LayoutInflater inflater;
    private List<BaseGroupInfo> groups = Collections.emptyList();
    private GroupActionListener listener;

    public ManageGroupAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setGroups(List<BaseGroupInfo> groups) {
        this.groups = groups;
    }

    public void setListener(GroupActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public BaseGroupInfo getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).mId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void swapItems(int first, int second) {
        Collections.swap(groups, first, second);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.item_manage_portfolio_group, parent, false);
        final BaseGroupInfo group = groups.get(position);
        final EditText name = (EditText) row.findViewById(R.id.group_name);
        name.setOnFocusChangeListener(null);
        name.setText(group.mName);
        name.setEnabled(group.mIsDelete);
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String newName = name.getText().toString().trim();
                if (!hasFocus && listener != null && !TextUtils.isEmpty(newName)
                        && !newName.equals(group.mName)) {
                    listener.onRenameGroup(position, newName);
                }
            }
        });
        View delete = row.findViewById(R.id.group_delete);
        delete.setVisibility(group.mIsDelete ? View.VISIBLE : View.INVISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteGroup(position);
                }
            }
        });
        return row;
    }
}
