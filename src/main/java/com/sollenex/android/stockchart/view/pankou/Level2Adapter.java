/*
 * Backs a ListView with order-book items, each either a separator (type 1), drawn as a 1 px gray
 * line, or a row of three text cells. shown() picks the visible slice: every item when expanded or
 * when there are fewer than three, otherwise the three around the middle. getCount, getItem and
 * getItemViewType all go through shown(), so they agree on positions. Prices and volumes use the
 * current stock's tick and lot size, falling back to 0.01 and 100.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.temp.stock.StockTradePankou;

import java.util.ArrayList;
import java.util.List;

/**
 * The order book's rows: asks from the deepest down to ask 1, a separator, then bids 1 and
 * deeper; each row its name, price (coloured against the previous close) and volume in lots.
 * Collapsed, only ask 1, the separator and bid 1 show, leaving room for the trade list.
 */
public class Level2Adapter extends BaseAdapter {

    private final Context context;
    private final ChartColorUtil colorUtil;
    private List<StockTradePankou.VerticalPankouItem> items = new ArrayList<>();
    private ChartStock stock;
    private boolean level2Mode = false;
    private boolean expanded = true;

    public Level2Adapter(Context context, ChartColorUtil colorUtil) {
        this.context = context;
        this.colorUtil = colorUtil;
    }

    public void setItems(List<StockTradePankou.VerticalPankouItem> items) {
        // Null becomes an empty list; a given list is kept as is, not copied, so the caller's
        // later changes show at the next notify.
        this.items = items == null ? new ArrayList<StockTradePankou.VerticalPankouItem>() : items;
        notifyDataSetChanged();
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
        notifyDataSetChanged();
    }

    public void setLevel2Mode(boolean level2Mode) {
        this.level2Mode = level2Mode;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    private List<StockTradePankou.VerticalPankouItem> shown() {
        if (expanded || items.size() < 3) {
            return items;
        }
        // Assumes the separator sits at size/2: with 11 items (5 asks, separator, 5 bids)
        // separator is 5 and subList(4, 7) yields ask 1, the separator and bid 1.
        int separator = items.size() / 2;
        // The sublist is a view over items, not a copy.
        return items.subList(separator - 1, separator + 2);
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public StockTradePankou.VerticalPankouItem getItem(int position) {
        return shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the ListView recycle separator views only for separators and row layouts
        // only for rows, which the casts in getView rely on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockTradePankou.VerticalPankouItem item = getItem(position);
        if (item.type == 1) {
            View line = convertView != null ? convertView : new View(context);
            // ListView children need AbsListView layout params; the line is 1 px high and fills
            // the width.
            line.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(Color.LTGRAY);
            return line;
        }
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = DensityUtil.dp2px(context, 4);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.addView(cell(View.NO_ID, Gravity.LEFT));
            // Only the price cell gets an id, so it can be found by R.id.price; the others stay
            // NO_ID.
            row.addView(cell(R.id.price, Gravity.CENTER));
            row.addView(cell(View.NO_ID, Gravity.RIGHT));
        }
        TextView name = (TextView) row.getChildAt(0);
        TextView price = (TextView) row.getChildAt(1);
        TextView volume = (TextView) row.getChildAt(2);
        name.setText(item.name);
        // A missing or zero price marks an empty level and shows a gray "--".
        if (item.price == null || item.price == 0) {
            price.setText("--");
            price.setTextColor(Color.GRAY);
        } else {
            double tick = stock == null ? 0.01 : stock.getTickSize();
            price.setText(ChartFormatUtil.formatPrice(tick, item.price));
            // Without a stock the change is zero, giving getChangeColor's colour for no change.
            double lastClose = stock == null ? item.price : stock.getLastClose();
            price.setTextColor(colorUtil.getChangeColor(item.price - lastClose));
        }
        // A volume of 3000 with a lot of 500 shows 6; a null volume shows "--".
        volume.setText(item.volume == null ? "--" : ChartFormatUtil.formatVolume(item.volume / (double) lotSize()));
        return row;
    }

    private int lotSize() {
        // No stock, or a lot size of zero or less, falls back to 100 shares per lot.
        return stock == null || stock.getLotSize() <= 0 ? 100 : stock.getLotSize();
    }

    private TextView cell(int id, int gravity) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setTextSize(12);
        view.setGravity(gravity);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }
}
