/*
 * Backs an ExpandableListView of named rank groups. groupNames keeps the names in display order,
 * and each name keys its item list in groupItems. setData replaces everything, while addRankGroup
 * and updateGroupData append or refresh one group, and each call notifies the list. A group's
 * items begin with its column info, which binds as a header row. The rest are StockRank rows
 * showing name, symbol, price and a coloured change.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.RankColumnFactory;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rank lists grouped by name: each group's first child is its column header
 * ({@link RankColumnFactory.RankColumnInfo}), the others are its ranked stocks.
 */
public class QuoteRankListAdapter extends BaseExpandableListAdapter {

    /**
     * These are the view type numbers returned by getChildType, and they must stay within 0 to
     * getChildTypeCount() minus one.
     */
    private static final int CHILD_HEADER = 0;
    private static final int CHILD_RANK = 1;

    private final Context context;
    private final List<String> groupNames = new ArrayList<>();
    /**
     * The map is keyed by group name, so two groups with the same name would show one list.
     */
    private final Map<String, ArrayList<Object>> groupItems = new HashMap<>();

    public QuoteRankListAdapter(Context context) {
        this.context = context;
    }

    /** Shows these groups in this order; a group whose items are null shows no children yet. */
    public void setData(List<String> names, Map<String, ArrayList<Object>> items) {
        // Both collections are emptied first, so groups absent from the new data disappear. The
        // copied map holds the caller's own lists, not copies of them.
        groupNames.clear();
        groupItems.clear();
        if (names != null) {
            groupNames.addAll(names);
        }
        if (items != null) {
            groupItems.putAll(items);
        }
        notifyDataSetChanged();
    }

    /** Adds a group after the others: its column header, then its ranked stocks. */
    public void addRankGroup(List<StockRank> ranks, RankColumnFactory.RankColumnInfo columnInfo, String name) {
        ArrayList<Object> items = new ArrayList<>();
        // The column info goes first, so child 0 binds as the header and the ranks start at child
        // 1.
        items.add(columnInfo);
        items.addAll(ranks);
        groupNames.add(name);
        groupItems.put(name, items);
        notifyDataSetChanged();
    }

    /** Shows a group's items, adding the group after the others when it is new. */
    public void updateGroupData(String name, ArrayList<Object> items) {
        // Only new names are appended, so refreshing a group keeps its place in the order.
        if (!groupNames.contains(name)) {
            groupNames.add(name);
        }
        groupItems.put(name, items);
        notifyDataSetChanged();
    }

    private List<Object> itemsOf(int groupPosition) {
        // This is null when the name has no entry in groupItems.
        return groupItems.get(groupNames.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Object> items = itemsOf(groupPosition);
        // A group without items reports no children, so it can be shown before its data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemsOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids. They are not stable, since setData can put other items at the
        // same position, and hasStableIds reports this.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // There are two child layouts, so the list recycles header rows only into header rows and
        // rank rows only into rank rows.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition) instanceof RankColumnFactory.RankColumnInfo ? CHILD_HEADER : CHILD_RANK;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.quote_rank_list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_name)).setText((String) getGroup(groupPosition));
        ((TextView) convertView.findViewById(R.id.group_state)).setText(isExpanded ? "-" : "+");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object child = getChild(groupPosition, childPosition);
        // Because getChildType separates the two kinds, a non-null convertView here is already a
        // header view.
        if (child instanceof RankColumnFactory.RankColumnInfo) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.quote_rank_list_header, parent, false);
            }
            RankColumnFactory.RankColumnInfo info = (RankColumnFactory.RankColumnInfo) child;
            ((TextView) convertView.findViewById(R.id.rank_name)).setText(info.headline);
            ((TextView) convertView.findViewById(R.id.rank_current)).setText(info.subheadline);
            ((TextView) convertView.findViewById(R.id.rank_percent)).setText(info.footer);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.quote_rank_list_item, parent, false);
        }
        // Every other child is taken to be a StockRank, and any other object would fail this cast.
        OldPortFolio stock = ((StockRank) child).getPortFolio();
        double percent = stock.getPercentage();
        TextView percentView = convertView.findViewById(R.id.rank_percent);
        ((TextView) convertView.findViewById(R.id.rank_name)).setText(stock.getName());
        ((TextView) convertView.findViewById(R.id.rank_symbol)).setText(stock.getSymbol());
        ((TextView) convertView.findViewById(R.id.rank_current)).setText(String.format(Locale.US, "%.2f", stock.getCurrent()));
        // Only positive values get a sign: 1.234 shows "+1.23%", -0.5 shows "-0.50%" and 0 shows
        // "0.00%".
        percentView.setText(String.format(Locale.US, percent > 0 ? "+%.2f%%" : "%.2f%%", percent));
        // StockColorHelper picks the colour from the raw percent, not from the rounded text.
        percentView.setTextColor(StockColorHelper.getInstance().getColor(percent));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child is selectable, so rows take no selection from the list.
        return false;
    }
}
