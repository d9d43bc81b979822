/*
 * Lists ShortSelling records in a BaseAdapter, one row each, in four text columns: the date of the
 * record's timestamp, the short volume, the short amount and the short ratio. Missing values show
 * "--". setItems replaces the list and refreshes, and rows are reused when the list passes one
 * back.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.ShortSellingBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Short-selling rows, one a day: the date, the short volume, the short amount and the short
 * ratio; type 0 lists the day's short deals, any other type the short positions.
 */
public class ShortSellingProportionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int type;
    /**
     * Formats as yyyy-MM-dd in the device's default time zone, and one instance serves every row.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Empty until setItems is called. setItems keeps the given list, which must not be null
     * because getCount reads its size.
     */
    private List<ShortSellingBean.ShortSelling> items = new ArrayList<>();

    public ShortSellingProportionAdapter(Context context, int type) {
        this.inflater = LayoutInflater.from(context);
        this.type = type;
    }

    public void setItems(List<ShortSellingBean.ShortSelling> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShortSellingBean.ShortSelling getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String amount(Double value) {
        // Null amounts show "--" instead of reaching formatAmount.
        return value == null ? "--" : NumberFormatUtil.formatAmount(value);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.item_short_selling_proportion, parent, false);
        ShortSellingBean.ShortSelling item = items.get(position);
        ((TextView) row.findViewById(R.id.tv_column_one)).setText(dateFormat.format(new Date(item.getTimestamp())));
        ((TextView) row.findViewById(R.id.tv_column_two)).setText(amount(item.getShortVolume()));
        TextView third = row.findViewById(R.id.tv_column_three);
        TextView ratio = row.findViewById(R.id.tv_column_four);
        // A null ratio shows "--"; otherwise the cell shows formatDecimal's two-decimal text with
        // "%" appended.
        String ratioText = item.getShortRatio() == null ? "--" : NumberFormatUtil.formatDecimal(item.getShortRatio(), 2) + "%";
        third.setText(amount(item.getShortAmount()));
        ratio.setText(ratioText);
        return row;
    }
}
