/*
 * Holds trade ticks for a ListView and builds one row of three equal-width text cells per tick.
 * Older ticks are put in front by appendDetails and new ones at the end by addDetail.
 * replaceDetails always cuts the list from the front down to MAX_ROWS; addDetail does so only with
 * autoScroll or when the reader is at the bottom; appendDetails never does. Price colour, tick
 * size and lot conversion come from the current stock, with defaults when none is set.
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

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.temp.stock.TradeTick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The trades of the order book, oldest first: time, price (coloured against the previous close)
 * and volume in lots, coloured by side (1 buy, 2 sell). At most MAX_ROWS are kept.
 */
public class DetailAdapter extends BaseAdapter {

    static final int MAX_ROWS = 500;

    private final Context context;
    private final ChartColorUtil colorUtil;
    private final List<TradeTick> ticks = new ArrayList<>();
    /**
     * Pattern is switched between minutes and seconds by setLevel2Mode; uses the device locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private ChartStock stock;
    private boolean level2Mode = false;
    /**
     * While false, addDetail does not trim, so the list can grow past MAX_ROWS until a later trim.
     */
    private boolean atBottom = true;

    public DetailAdapter(Context context, ChartColorUtil colorUtil) {
        this.context = context;
        this.colorUtil = colorUtil;
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
        // Ticks of the previous stock are dropped along with it.
        ticks.clear();
        notifyDataSetChanged();
    }

    /** Level 2 lists each trade to the second. */
    public void setLevel2Mode(boolean level2Mode) {
        this.level2Mode = level2Mode;
        timeFormat.applyPattern(level2Mode ? "HH:mm:ss" : "HH:mm");
        notifyDataSetChanged();
    }

    public void setAtBottom(boolean atBottom) {
        this.atBottom = atBottom;
    }

    /** The time of the oldest trade listed, -1 when none is. */
    public long getLatestTimestamp() {
        // Index 0 is the oldest tick, since appendDetails prepends and addDetail appends.
        return ticks.isEmpty() ? -1 : ticks.get(0).getTimestamp();
    }

    /** Older trades, put before those listed. */
    public void appendDetails(List<TradeTick> older) {
        // No trim here, so loaded history can push the list past MAX_ROWS; the next trim cuts from
        // the front and removes those older rows first.
        ticks.addAll(0, older);
        notifyDataSetChanged();
    }

    public void replaceDetails(List<TradeTick> list) {
        ticks.clear();
        ticks.addAll(list);
        // Keeps the newest MAX_ROWS: a list of 620 ticks loses its first 120.
        trim();
        notifyDataSetChanged();
    }

    public void clearDetails() {
        ticks.clear();
        notifyDataSetChanged();
    }

    /** A new trade at the end; the oldest go when the list is full and the reader is at the end. */
    public void addDetail(TradeTick tick, boolean autoScroll) {
        ticks.add(tick);
        if (autoScroll || atBottom) {
            trim();
        }
        notifyDataSetChanged();
    }

    private void trim() {
        // Each removal at index 0 shifts the whole ArrayList, so cutting k rows costs about k
        // times the list size.
        while (ticks.size() > MAX_ROWS) {
            ticks.remove(0);
        }
    }

    /** Lets go of the trades when the view leaves the screen. */
    public void release() {
        // Unlike clearDetails this does not notify the list.
        ticks.clear();
    }

    @Override
    public int getCount() {
        return ticks.size();
    }

    @Override
    public TradeTick getItem(int position) {
        return ticks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the three cells built below; the cast assumes every row in
        // this list came from this method.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = DensityUtil.dp2px(context, 4);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.addView(cell(Gravity.LEFT));
            row.addView(cell(Gravity.CENTER));
            row.addView(cell(Gravity.RIGHT));
        }
        TradeTick tick = getItem(position);
        ((TextView) row.getChildAt(0)).setText(timeFormat.format(new Date(tick.getTimestamp())));
        TextView price = (TextView) row.getChildAt(1);
        // Without a stock, prices are formatted to a 0.01 tick.
        double tickSize = stock == null ? 0.01 : stock.getTickSize();
        price.setText(ChartFormatUtil.formatPrice(tickSize, tick.getPrice()));
        // Without a stock the change is zero, giving getChangeColor's colour for no change.
        double lastClose = stock == null ? tick.getPrice() : stock.getLastClose();
        price.setTextColor(colorUtil.getChangeColor(tick.getPrice() - lastClose));
        TextView volume = (TextView) row.getChildAt(2);
        // A volume of 2500 with a lot of 100 shows 25; no stock or a lot size of zero or less
        // falls back to 100.
        int lot = stock == null || stock.getLotSize() <= 0 ? 100 : stock.getLotSize();
        volume.setText(ChartFormatUtil.formatVolume(tick.getVolume() / (double) lot));
        // Side 1 takes the rise colour, side 2 the fall colour, any other side gray.
        volume.setTextColor(tick.getSide() == 1 ? colorUtil.getChangeColor(1.0)
                : tick.getSide() == 2 ? colorUtil.getChangeColor(-1.0) : Color.GRAY);
        return row;
    }

    private TextView cell(int gravity) {
        TextView view = new TextView(context);
        view.setTextSize(12);
        view.setGravity(gravity);
        // Zero width with weight 1 splits the row into three equal columns.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }
}
