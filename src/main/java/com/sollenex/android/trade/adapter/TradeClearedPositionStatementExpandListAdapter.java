/*
 * Shows statements as an expandable list. setData copies the caller's month groups into the
 * adapter's own list, group and child counts are read from that copy, and group and child views
 * are filled from it on demand. Views are reused when the list passes one back. Ids are plain
 * positions and are declared unstable, so the list rebinds after each setData. Statement rows
 * cannot be selected.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.ClearedPositionStatementMonthGroup;
import com.sollenex.android.trade.model.ClearedPositionStatementMonthGroup.Statement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A cleared position's statements: one group a month (its "yyyy-MM" title), one row a deal.
 */
public class TradeClearedPositionStatementExpandListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * The adapter's own copy. Changing the caller's list after setData does not change what is
     * shown until setData is called again.
     */
    private final List<ClearedPositionStatementMonthGroup> groups = new ArrayList<>();

    public TradeClearedPositionStatementExpandListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null clears the list, and duplicates are kept as given. notifyDataSetChanged makes the list
     * redraw from the new copy.
     */
    public void setData(List<ClearedPositionStatementMonthGroup> data) {
        groups.clear();
        if (data != null) {
            groups.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose statement list is null counts as having no children, so it shows as a
        // header that expands to nothing.
        List<Statement> list = groups.get(groupPosition).getList();
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here; the list asks only for children below getChildrenCount,
        // which is 0 for a null list.
        return groups.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions, which move whenever the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(R.layout.trade_cleared_position_statement_list_group_item, parent, false);
        ((TextView) view.findViewById(R.id.list_group_date)).setText(groups.get(groupPosition).getMonthDate());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(R.layout.trade_cleared_position_statement_item, parent, false);
        // The row's fields come from this statement. The deal reads price × quantity: for example,
        // 12.5 and 300 show as "12.50 × 300", with the quantity rounded to a whole number. The
        // amount has two decimals. Locale.US keeps a dot as the decimal mark whatever the device's
        // language.
        Statement statement = (Statement) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.statement_date)).setText(statement.getDate());
        TextView action = (TextView) view.findViewById(R.id.statement_action);
        action.setText(statement.getAction());
        ((TextView) view.findViewById(R.id.statement_deal)).setText(String.format(Locale.US, "%.2f × %.0f",
                statement.getPrice(), statement.getQuantity()));
        ((TextView) view.findViewById(R.id.statement_amount)).setText(String.format(Locale.US, "%.2f", statement.getAmount()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Statement rows are display only; the list does not report clicks on them as selections.
        return false;
    }
}
