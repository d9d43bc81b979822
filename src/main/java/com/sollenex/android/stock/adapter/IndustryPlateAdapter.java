package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.TableAdapter.ScrollableTableViewHolder;
import com.sollenex.color.StockColorHelper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The industry plate table: one column a sort field (the plate table's column layout), the sorted
 * column's title with its arrow; the fixed columns (name, leading stock) show none.
 */
public class IndustryPlateAdapter extends ScrollableTableAdapter<ScrollableTableViewHolder, ScrollableTableViewHolder> {

    private static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("name", "板块");
        TITLES.put("insuboutl", "净流入");
        TITLES.put("percent", "涨跌幅");
        TITLES.put("top_stock_name", "领涨股");
        TITLES.put("rise_count", "涨/平/跌");
        TITLES.put("turnover_rate", "换手率");
        TITLES.put("percent5d", "5日涨跌");
        TITLES.put("percent5m", "5分钟涨速");
        TITLES.put("volume_ratio", "量比");
    }

    private final List<IndustryItem> items;
    private final int[] sortColumns;
    private final List<String> fields = new ArrayList<>();
    private final Context context;
    private final StockColorHelper colorHelper = StockColorHelper.getInstance();
    private int sortIndex;
    private String sortOrder;

    public IndustryPlateAdapter(List<IndustryItem> items, int sortIndex, int[] sortColumns, String sortOrder,
                                List<Map.Entry<Integer, String>> sortEntries, Context context) {
        this.items = items;
        this.sortIndex = sortIndex;
        this.sortColumns = sortColumns;
        this.sortOrder = sortOrder;
        this.context = context;
        List<Map.Entry<Integer, String>> entries = sortEntries;
        if (entries.isEmpty()) {
            // A plate type without a layout of its own gets the plain columns.
            entries = new ArrayList<>();
            for (String field : new String[]{"name", "percent", "top_stock_name", "rise_count", "turnover_rate",
                    "percent5d", "percent5m", "volume_ratio"}) {
                entries.add(new AbstractMap.SimpleEntry<>(entries.size(), field));
            }
        }
        for (Map.Entry<Integer, String> entry : entries) {
            fields.add(entry.getValue());
        }
    }

    public void setSortState(int sortIndex, String sortOrder) {
        this.sortIndex = sortIndex;
        this.sortOrder = sortOrder;
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return fields.size();
    }

    @Override
    public int getColumnWidth(int row, int column) {
        return (int) DisplayUtils.dp2px(column == 0 ? 110 : 90);
    }

    @Override
    public ScrollableTableViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new ScrollableTableViewHolder(newCell(13, R.attr.attr_text_level3_color));
    }

    @Override
    public void onBindHeaderViewHolder(ScrollableTableViewHolder holder, int column) {
        TextView view = (TextView) holder.itemView;
        view.setText(TITLES.get(fields.get(column)));
        view.setGravity(Gravity.CENTER_VERTICAL | (column == 0 ? Gravity.LEFT : Gravity.RIGHT));
        Drawable arrow = null;
        if (!isFixed(column)) {
            int res = column != sortIndex ? R.drawable.arrow_no_sort_new
                    : "asc".equals(sortOrder) ? R.drawable.arrow_up_sort_new : R.drawable.arrow_down_sort_new;
            arrow = context.getResources().getDrawable(res);
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        }
        view.setCompoundDrawables(null, null, arrow, null);
    }

    @Override
    public ScrollableTableViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ScrollableTableViewHolder(newCell(15, R.attr.attr_text_level1_color));
    }

    @Override
    public void onBindItemViewHolder(ScrollableTableViewHolder holder, int row, int column) {
        if (row >= items.size()) {
            return;
        }
        IndustryItem item = items.get(row);
        TextView view = (TextView) holder.itemView;
        view.setGravity(Gravity.CENTER_VERTICAL | (column == 0 ? Gravity.LEFT : Gravity.RIGHT));
        view.setTextColor(DisplayUtils.getAttrColor(R.attr.attr_text_level1_color, context));
        switch (fields.get(column)) {
            case "name":
                view.setText(item.getIndName());
                break;
            case "insuboutl":
                view.setText(item.getInsuboutl() == null ? "--" : NumberFormatUtil.formatAmount(item.getInsuboutl()));
                view.setTextColor(colorHelper.getColor(item.getInsuboutl()));
                break;
            case "percent":
                setPercent(view, item.getPercent());
                break;
            case "top_stock_name":
                view.setText(item.getTopStockName());
                break;
            case "rise_count":
                view.setText(item.getRiseCount() + "/" + item.getFlatCount() + "/" + item.getFallCount());
                break;
            case "turnover_rate":
                view.setText(item.getTurnoverRate() == null ? "--" : NumberFormatUtil.formatPercent(item.getTurnoverRate(), 2));
                break;
            case "percent5d":
                setPercent(view, item.getPercentFive());
                break;
            case "percent5m":
                setPercent(view, item.getPercent5m());
                break;
            default:
                view.setText(item.getVolumeRatio() == null ? "--" : String.format("%.2f", item.getVolumeRatio()));
                break;
        }
    }

    private void setPercent(TextView view, Double percent) {
        view.setText(percent == null ? "--" : NumberFormatUtil.formatPercent(percent, 2));
        view.setTextColor(colorHelper.getColor(percent));
    }

    private boolean isFixed(int column) {
        for (int fixed : sortColumns) {
            if (fixed == column) {
                return true;
            }
        }
        return false;
    }

    private TextView newCell(int textSizeSp, int colorAttr) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                (int) DisplayUtils.dp2px(44)));
        view.setPadding((int) DisplayUtils.dp2px(12), 0, (int) DisplayUtils.dp2px(12), 0);
        view.setTextSize(textSizeSp);
        view.setTextColor(DisplayUtils.getAttrColor(colorAttr, context));
        view.setSingleLine(true);
        return view;
    }
}
