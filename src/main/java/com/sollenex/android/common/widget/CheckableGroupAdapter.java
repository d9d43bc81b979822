/*
 * A picker list with one extra row on top. Row 0 is the "create" row. Row n (from 1) shows items[n
 * - 1] with a checkbox whose state comes from a separate checked list. Entries in that list are
 * matched to items by idOf, not by equals or identity. A row tap only reports the position to the
 * listener; nothing toggles by itself, so the listener calls toggleItem for rows 1 and up.
 * setItems and setChecked copy their lists and redraw every row.
 */
package com.sollenex.android.common.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups to check in a dialog: the first row creates a new group, each other row checks
 * or unchecks one group.
 */
public abstract class CheckableGroupAdapter<T> extends RecyclerView.Adapter<CheckableGroupAdapter.Holder> {

    public interface OnItemClickListener {
        /** Position 0 is the row that creates a group. */
        void onItemClick(int position);
    }

    private List<T> items = new ArrayList<>();
    private List<T> checked = new ArrayList<>();
    private OnItemClickListener listener;

    protected abstract long idOf(T item);

    protected abstract String nameOf(T item);

    protected abstract int createTextRes();

    protected List<T> getItems() {
        return items;
    }

    protected void setItems(List<T> items) {
        // Copies the list and turns null into an empty list, so getItemCount and binding never see
        // null.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * The checked groups, as a list the caller may change.
     */
    protected List<T> getChecked() {
        // The live list is returned, so changes made through it are not followed by any refresh
        // here.
        return checked;
    }

    protected void setChecked(List<T> checked) {
        this.checked = checked == null ? new ArrayList<T>() : new ArrayList<>(checked);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the group at this row, or unchecks it when it was checked.
     */
    public void toggleItem(int position) {
        // Only rows 1 to items.size() map to a group. With 3 items, positions 1 to 3 toggle, while
        // 0 (the create row) and 4 are ignored.
        if (position < 1 || position > items.size()) {
            return;
        }
        T item = items.get(position - 1);
        int index = indexOfChecked(item);
        // An entry in checked with the same id as the item is removed, even when it is a different
        // object.
        if (index >= 0) {
            checked.remove(index);
        } else {
            checked.add(item);
        }
        notifyItemChanged(position);
    }

    public boolean isChecked(T item) {
        return indexOfChecked(item) >= 0;
    }

    private int indexOfChecked(T item) {
        for (int i = 0; i < checked.size(); i++) {
            // A linear scan by id, so two objects with equal ids count as one group, and each bind
            // costs one pass over the checked list.
            if (idOf(checked.get(i)) == idOf(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // One more than the items, for the create row; with no items the list still shows that
        // row.
        return items.size() + 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkable_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position == 0) {
            holder.name.setText(createTextRes());
            holder.check.setVisibility(View.GONE);
        } else {
            T item = items.get(position - 1);
            holder.name.setText(nameOf(item));
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setChecked(isChecked(item));
        }
        // The position captured at bind time is what the listener receives.
        final int row = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(row);
                }
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_group_name);
            check = itemView.findViewById(R.id.cb_group_checked);
        }
    }
}
