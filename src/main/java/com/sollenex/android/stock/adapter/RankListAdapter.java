/*
 * Backs an ExpandableListView whose groups are the fund types in filterTypes, in their order. Each
 * group's children come from sections under that type's name. Group headers are plain TextViews
 * built in code. Child rows are inflated on each bind: a "title" item becomes the column titles,
 * and any other item becomes a fund row that opens the fund page by its code.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.fund.RankFilterConf;
import com.sollenex.android.common.model.fund.RankItem;
import com.sollenex.android.commonui.utils.DisplayHelper;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fund rankings, a group a kind of fund (its name as the header), each group's funds below
 * it: a title row, then a row a fund (name and code, unit net value, the day's change). A fund's
 * row opens its page.
 */
public class RankListAdapter extends BaseExpandableListAdapter {

    /** Each kind's funds, by the kind's name; the first item of each is the title row. */
    public final Map<String, List<RankItem>> sections = new HashMap<>();

    private final Context context;
    /**
     * Each type's name is the key into sections. setFilterTypes keeps the given list and notifies.
     */
    private List<RankFilterConf.TypeModel> filterTypes = new ArrayList<>();

    public RankListAdapter(Context context) {
        this.context = context;
    }

    public void setFilterTypes(List<RankFilterConf.TypeModel> filterTypes) {
        this.filterTypes = filterTypes;
        notifyDataSetChanged();
    }

    private List<RankItem> itemsOf(int groupPosition) {
        // A type with no entry in sections gets a new empty list, so it shows no children instead
        // of failing.
        List<RankItem> items = sections.get(filterTypes.get(groupPosition).name);
        return items == null ? new ArrayList<RankItem>() : items;
    }

    @Override
    public int getGroupCount() {
        return filterTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemsOf(groupPosition).size();
    }

    @Override
    public RankFilterConf.TypeModel getGroup(int groupPosition) {
        return filterTypes.get(groupPosition);
    }

    @Override
    public RankItem getChild(int groupPosition, int childPosition) {
        return itemsOf(groupPosition).get(childPosition);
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header is reused only when it is a TextView; otherwise a new one is built.
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 16dp converted to pixels sets the sides, and half of it sets the top and bottom. At
        // density 2 this gives 32px sides and 16px top and bottom.
        int padding = DisplayHelper.dpToPx(context, 16);
        header.setPadding(padding, padding / 2, padding, padding / 2);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.setText(getGroup(groupPosition).name);
        return header;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final RankItem item = getChild(groupPosition, childPosition);
        // Title items are recognised by f_type. They always inflate a fresh title row and leave
        // convertView unused, as fund rows do below.
        if ("title".equals(item.f_type)) {
            View title = LayoutInflater.from(context).inflate(R.layout.stock_rank_list_title, parent, false);
            ((TextView) title.findViewById(R.id.title_colum_one)).setText(R.string.stockscreens_rank_name);
            ((TextView) title.findViewById(R.id.title_colum_two)).setText(R.string.stockscreens_rank_nav);
            ((TextView) title.findViewById(R.id.title_colum_three)).setText(R.string.stockscreens_rank_day);
            return title;
        }
        View row = LayoutInflater.from(context).inflate(R.layout.stock_rank_list_item, parent, false);
        ((TextView) row.findViewById(R.id.stock_name)).setText(item.fd_name);
        ((TextView) row.findViewById(R.id.stock_code)).setText(item.fd_code);
        ((TextView) row.findViewById(R.id.column_two)).setText(NumberFormatUtil.isEmpty(item.unit_nav) ? "--" : item.unit_nav);
        TextView change = row.findViewById(R.id.column_three);
        // Only a positive change gets a plus sign. A td of 1.5 shows "+" before its two-decimal
        // text and "%", while -1.5 shows only the formatted number's own minus.
        change.setText((item.td > 0 ? "+" : "") + NumberFormatUtil.formatDecimal(item.td, 2) + "%");
        change.setTextColor(StockColorHelper.getInstance().getColorByPercent(item.td));
        // The item is final, so the listener opens the fund that was bound, by its code.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.open("https://fund.example/info/" + item.fd_code, context);
            }
        });
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, title rows included.
        return true;
    }
}
