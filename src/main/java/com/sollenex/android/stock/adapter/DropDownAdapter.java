/*
 * Supplies a list of strings to a drop-down list, one row per string, and marks the row at the
 * selected index with a highlight color and a check icon on its right. getView reuses a recycled
 * row when one is passed in, finding its holder through the view tag; otherwise it inflates a new
 * row and attaches a holder. bindItem then fills and styles the label. The selected index is the
 * only changing state, and setSelectedIndex asks the list to redraw so the mark moves.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;

import java.util.List;

public class DropDownAdapter extends BaseAdapter {

    private List<String> items;

    private Context context;

    /**
     * Starts at 0, so the first row shows as selected until setSelectedIndex is called.
     */
    private int selectedIndex = 0;

    public DropDownAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Redraws every visible row, because both the old and the new selected row need restyling.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DropDownViewHolder holder = null;
        if (convertView != null) {
            // A recycled row carries the holder that was set on it when it was inflated, so the
            // label is found without another findViewById.
            holder = (DropDownViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_drop_down, null);
            holder = new DropDownViewHolder(convertView);
            convertView.setTag(holder);
        }
        bindItem(position, holder);

        return convertView;
    }

    private void bindItem(int position, DropDownViewHolder holder) {

        holder.label.setText(items.get(position));

        // With -1 no row matches, so every row, reused ones included, gets the unselected style.
        // 应用选中的字体颜色
        if (selectedIndex == position) {
            holder.label.setTextColor(context.getResources().getColor(R.color.blu_level2));
            holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable
                    .nav_icon_check_new), null);
        } else {
            // 切换夜间模式的字体颜色
            if (AppEngine.getInstance().isNightMode()) {
                // Night mode changes only the unselected text color. The check icon is cleared in
                // both branches because a recycled row may still show it from an earlier selected
                // position.
                holder.label.setTextColor(context.getResources().getColor(R.color.white));
                holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.blk_level1));
                holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * View Holder 引用
     */
    static class DropDownViewHolder {

        TextView label;

        DropDownViewHolder(View root) {
            // The row layout must contain a TextView with this id, and it is looked up once per
            // inflated row.
            label = root.findViewById(R.id.text);
        }

    }
}
