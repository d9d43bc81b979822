/*
 * Flattens sectioned menus into rows once, in the constructor, and renders them as two view types:
 * a String row is a section heading, and a list row is a horizontal strip of cells. The order of
 * the outer list, and each Map's own iteration order, fix the order on screen. clear empties the
 * rows without notifying the list. A cell click goes to the listener given at construction. With
 * no listener, Router.navigate gets the item's URL first, and UrlRouter.open gets it only when
 * navigate returns false.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.rensara.framework.router.Router;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.ProfileMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The profile screen's menu as list rows: each section's title, then its items in rows of a given
 * number of cells (the cell layout shows the item's icon and title). A tapped cell goes to the
 * listener, or without one opens the item's link: the app's page at that path, else the link's screen.
 */
public class ProfileAdapter extends BaseAdapter {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(ProfileMenuItem item);
    }

    private final Context context;
    private final int cellLayout;
    private final int columns;
    private final OnMenuItemClickListener listener;
    /** Each row: a String (a section title) or a list of up to columns items. */
    private final List<Object> rows = new ArrayList<>();

    public ProfileAdapter(Context context, int cellLayout, List<Map<String, List<Object>>> menuItems,
                          Map<String, String> sectionTitles, int columns, OnMenuItemClickListener listener) {
        this.context = context;
        this.cellLayout = cellLayout;
        this.columns = columns;
        this.listener = listener;
        // Headings are looked up in sectionTitles by each entry's key; a missing or empty title
        // adds no heading row, so those items follow the previous section directly.
        for (Map<String, List<Object>> section : menuItems) {
            for (Map.Entry<String, List<Object>> entry : section.entrySet()) {
                String title = sectionTitles.get(entry.getKey());
                if (title != null && !title.isEmpty()) {
                    rows.add(title);
                }
                List<Object> items = entry.getValue();
                // Items are cut into chunks of columns: 7 items with columns 3 give rows of 3, 3
                // and 1. Each chunk is copied out of subList. columns must be at least 1 for the
                // loop to advance.
                for (int i = 0; i < items.size(); i += columns) {
                    rows.add(new ArrayList<>(items.subList(i, Math.min(items.size(), i + columns))));
                }
            }
        }
    }

    /**
     * No notifyDataSetChanged here; the list shows the empty state only at its next refresh.
     */
    public void clear() {
        rows.clear();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle heading views only for headings and strip views only
        // for strips; getItemViewType returns 0 for a String row and 1 for a list.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof String) {
            // The cast requires the heading layout's root to be a TextView.
            TextView title = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(R.layout.profile_menu_section, parent, false);
            title.setText((String) row);
            return title;
        }
        // Strip rows ignore convertView and build a new LinearLayout with fresh cells on every
        // call.
        LinearLayout line = new LinearLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Object cellItem : (List<?>) row) {
            // Every element of a strip must be a ProfileMenuItem; the cast throws otherwise.
            final ProfileMenuItem item = (ProfileMenuItem) cellItem;
            View cell = inflater.inflate(cellLayout, line, false);
            ((TextView) cell.findViewById(R.id.grid_item_title)).setText(item.getTitle());
            ((NetImageView) cell.findViewById(R.id.grid_item_icon)).loadImage(item.getIcon());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener, when present, takes the click, and the item's URL is not
                    // opened here.
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    } else if (!Router.navigate(context, item.getUrl(), null)) {
                        UrlRouter.open(item.getUrl(), context);
                    }
                }
            });
            // Width 0 with weight 1 splits the strip evenly among all its children, fillers
            // included.
            line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // keeps the last row's cells as wide as the others
        for (int i = ((List<?>) row).size(); i < columns; i++) {
            // Each filler also has weight 1: a last row of 1 item with columns 3 gets 2 fillers,
            // so the item takes a third of the width.
            line.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        }
        return line;
    }
}
