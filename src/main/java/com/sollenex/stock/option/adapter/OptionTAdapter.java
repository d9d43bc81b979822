/*
 * Fills a list of T-quote rows, one per OptionChain, each built as a left scroll side with the
 * call's columns, a fixed strike cell and a right scroll side with the put's columns.
 * setScrollViews makes the header's two sides mirrors of each other and fills each with a title
 * row. Rows made after that are tied to the header both ways, so dragging any side moves the
 * header and, through it, every linked row. setData swaps in the rows and the quote and raises the
 * static active flag, which updateQuote checks before it redraws.
 */
package com.sollenex.stock.option.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.utils.DisplayHelper;
import com.sollenex.stock.option.model.OptionChain;
import com.sollenex.stock.option.widget.SyncHorizontalScrollViewLeft;
import com.sollenex.stock.option.widget.SyncHorizontalScrollViewRight;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The T-quote: a row a strike price, the call's values on the left (read from the strike
 * outwards), the strike in the middle, the put's values on the right. Each side of a row scrolls
 * with the same side of the header, the two sides mirrored.
 */
public class OptionTAdapter extends BaseAdapter {

    /** Whether a T-quote is on screen; quotes that arrive while none is are not shown. */
    public static boolean active = false;

    /**
     * Receives taps on a row's call or put columns, with the row's position, which indexes
     * getItem.
     */
    public interface OnOptionClickListener {
        void onCallClick(View view, int position);

        void onPutClick(View view, int position);
    }

    private final Context context;
    /**
     * Never null: setData turns a null list into an empty one, so getCount then reads 0.
     */
    private List<OptionChain> rows = new ArrayList<>();
    /**
     * Null until setData; getView then uses 0 as the price for the in-the-money test.
     */
    private StockQuote quote;
    /**
     * Null until setScrollViews; while it is null, newRow links no row to the header and getView
     * leaves the row's offset alone.
     */
    private SyncHorizontalScrollViewLeft headerLeft;
    private SyncHorizontalScrollViewRight headerRight;
    private OnOptionClickListener listener;

    public OptionTAdapter(Context context) {
        this.context = context;
    }

    /** The header's two sides, which the rows' sides follow. */
    public void setScrollViews(SyncHorizontalScrollViewLeft left, SyncHorizontalScrollViewRight right) {
        // Call this before the list builds rows, since only rows made afterwards become followers
        // of the header; removeAllViews keeps a second call from stacking title rows.
        headerLeft = left;
        headerRight = right;
        left.setMirror(right);
        right.setMirror(left);
        LinearLayout leftTitles = OptionColumns.newRow(context, true);
        OptionColumns.bindTitles(leftTitles);
        left.removeAllViews();
        left.addView(leftTitles);
        LinearLayout rightTitles = OptionColumns.newRow(context, false);
        OptionColumns.bindTitles(rightTitles);
        right.removeAllViews();
        right.addView(rightTitles);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Raises active even for an empty or null list, and unlike updateQuote it calls no
     * notifyDataSetChanged.
     */
    public void setData(List<OptionChain> rows, StockQuote quote) {
        this.rows = rows == null ? new ArrayList<OptionChain>() : rows;
        this.quote = quote;
        active = true;
    }

    /**
     * Keeps the rows and redraws them against the new price, so the tints follow the stock; does
     * nothing while active is false.
     */
    public void updateQuote(StockQuote quote) {
        if (!active) {
            return;
        }
        this.quote = quote;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public OptionChain getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so the child indexes below must match the order
        // newRow adds children in: left side 0, strike cell 1, right side 2.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = newRow();
        }
        OptionChain option = rows.get(position);
        List<OptionChain.Contracts.Contract> items = option.getItems();
        // Item 0 is the call and item 1 the put; a missing item becomes null, which bind and
        // inTheMoney receive unchanged.
        OptionChain.Contracts.Contract call = items != null && items.size() > 0 ? items.get(0) : null;
        OptionChain.Contracts.Contract put = items != null && items.size() > 1 ? items.get(1) : null;
        SyncHorizontalScrollViewLeft left = (SyncHorizontalScrollViewLeft) row.getChildAt(0);
        TextView strike = (TextView) row.getChildAt(1);
        SyncHorizontalScrollViewRight right = (SyncHorizontalScrollViewRight) row.getChildAt(2);
        OptionColumns.bind((LinearLayout) left.getChildAt(0), call);
        OptionColumns.bind((LinearLayout) right.getChildAt(0), put);
        strike.setText(OptionColumns.format(option.getDistance()));
        double price = quote == null ? 0 : quote.current;
        int tint = ContextCompat.getColor(context, R.color.stockscreens_option_in_money);
        // A side gets the tint when OptionCallAdapter.inTheMoney holds for its contract, the
        // distance and the price; otherwise colour 0 clears any tint left from the row's earlier
        // position.
        left.setBackgroundColor(OptionCallAdapter.inTheMoney(call, option.getDistance(), price) ? tint : 0);
        right.setBackgroundColor(OptionCallAdapter.inTheMoney(put, option.getDistance(), price) ? tint : 0);
        // Listeners are set again on every bind, because a recycled row's old listener would still
        // report its previous position.
        left.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCallClick(v, position);
                }
            }
        });
        right.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPutClick(v, position);
                }
            }
        });
        // A new or recycled row takes the header's current offsets; headerRight is set together
        // with headerLeft, so one check covers both.
        if (headerLeft != null) {
            left.scrollTo(headerLeft.getScrollX(), 0);
            right.scrollTo(headerRight.getScrollX(), 0);
        }
        return row;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Rows are 50dp high; the strike cell is a fixed 60dp and the two sides split the
        // remaining width by weight 1 each.
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayHelper.dpToPx(context, 50)));
        SyncHorizontalScrollViewLeft left = new SyncHorizontalScrollViewLeft(context);
        left.addView(OptionColumns.newRow(context, true));
        SyncHorizontalScrollViewRight right = new SyncHorizontalScrollViewRight(context);
        right.addView(OptionColumns.newRow(context, false));
        row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        row.addView(OptionColumns.newCell(context), new LinearLayout.LayoutParams(DisplayHelper.dpToPx(context, 60), ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (headerLeft != null) {
            // A row's sides move the header's, which move every row's.
            left.addFollower(headerLeft);
            headerLeft.addFollower(left);
            right.addFollower(headerRight);
            headerRight.addFollower(right);
        }
        return row;
    }
}
