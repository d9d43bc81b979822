/*
 * Feeds a RecyclerView with one text cell per OrderItem. setData stores the list and the
 * ChartStock used for price formatting, then redraws everything. Each bind shows "...", a
 * formatted price or the raw text, and picks a rise, fall or theme color. DetailLevel2View creates
 * this adapter and calls setData.
 */
package com.sollenex.android.stock.view.level2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.List;

public class DetailLevel2Adapter extends RecyclerView.Adapter {
    private ChartStock chartStock;
    /**
     * Shared color source; bindItemHolder asks it with 1.0 for rising items and -1.0 for falling
     * ones.
     */
    private StockColorHelper configStore = StockColorHelper.getInstance();
    /**
     * setData may replace this with null; getItemCount treats null as empty, so no bind runs
     * against it.
     */
    private List<OrderItem> items = new ArrayList<>();
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindItemHolder((ItemViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public DetailLevel2Adapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show on
     * the next bind; the whole grid is redrawn, not single cells.
     */
    public void setData(List<OrderItem> items, ChartStock chartStock) {
        this.items = items;
        this.chartStock = chartStock;
        notifyDataSetChanged();
    }

    @NonNull
    public ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_level2_view_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItemHolder(@NonNull ItemViewHolder holder, int position) {
        OrderItem item = items.get(position);
        // The ellipsis flag wins over the text, so the last kept cell after truncation shows "..."
        // whatever it holds.
        if (item.isEllipsis()) { //显示 ...
            holder.textView.setText("...");
        } else {
            // Numeric text is parsed and reformatted with the stock's price rules, e.g. "12.3"
            // becomes 12.3 and goes through ChartFormatUtil.formatPrice. Text that can't be
            // parsed, or null text, lands in the catch and is shown as is.
            try {
                double number = Double.valueOf(item.getText());
                holder.textView.setText(ChartFormatUtil.formatPrice(chartStock, number));
            } catch (Exception e) {               //非正常的数据
                holder.textView.setText(item.getText());
            }
        }

        // Both branches set a color because holders are reused; leaving one out would keep the
        // previous item's color on the cell.
        if (item.isColored()) {
            //将文字设为上涨 下跌颜色
            if (item.isRise()) {
                holder.textView.setTextColor(configStore.getChangeColor(1.0));
            } else {
                holder.textView.setTextColor(configStore.getChangeColor(-1.0));
            }
        } else {
            //将文字设为默认颜色
            holder.textView.setTextColor(ResourceUtils.resolveThemeColor(R.attr.attr_blk_level2, context.getTheme()));
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the single TextView, looked up once per inflated cell rather than on every bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_content);
        }
    }

}
