/*
 * Shows a vertical list of rows for one side of the distribution, each with a coloured label
 * square, an amount and a percent. The first setItems call with a non-empty list inflates one row
 * per item from the left or right layout. Later calls only rebind those rows, so that first call
 * fixes the row count and the side. Each bind walks the three view lists in step with the items,
 * by index.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class CapitalDistributionView extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Replaced on every setItems call, even with null or empty. In that case the rows keep their
     * previous text.
     */
    private List<DistributionItem> items;
    private boolean rightSide;

    private List<TextView> squareViews;
    private List<TextView> numberViews;
    private List<TextView> percentViews;

    public static class DistributionItem {
        public String label;
        public Double value;
        public Double percent;
        public Double total;
        public int color;
    }

    public CapitalDistributionView(Context context) {
        this(context, null);
    }

    public CapitalDistributionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalDistributionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        inflater = LayoutInflater.from(this.context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        squareViews = new ArrayList<>();
        numberViews = new ArrayList<>();
        percentViews = new ArrayList<>();
    }

    /**
     * Rows are inflated without a parent, so layout params on the row layout's root are not
     * applied; addView gives them LinearLayout defaults.
     */
    private void createItemViews() {
        for (int i = 0; i < items.size(); i++) {
            View view;
            if (rightSide) {
                view = inflater.inflate(R.layout.widget_capital_analysis_item_right, null);
            } else {
                view = inflater.inflate(R.layout.widget_capital_analysis_item_left, null);
            }

            TextView square = (TextView) view.findViewById(R.id.square_icon);
            TextView percentText = (TextView) view.findViewById(R.id.percent);
            TextView numText = (TextView) view.findViewById(R.id.number);
            addView(view);

            squareViews.add(square);
            numberViews.add(numText);
            percentViews.add(percentText);
        }
    }

    public void setItems(List<DistributionItem> items, boolean rightSide) {
        this.items = items;
        this.rightSide = rightSide;

        if (this.items == null || this.items.size() <= 0) return;

        // Later lists must hold at least as many items as there are rows; any extra items are
        // ignored.
        if (getChildCount() == 0) {
            createItemViews();
        }

        bindItems();
    }

    private void bindItems() {
        if (squareViews != null && squareViews.size() > 0) {
            for (int i = 0; i < squareViews.size(); i++) {
                TextView square = squareViews.get(i);
                DistributionItem item = items.get(i);

                square.setText(item.label);
                square.setBackgroundColor(item.color);
            }
        }

        if(numberViews != null && numberViews.size() > 0) {
            for (int i = 0; i < numberViews.size(); i++) {
                TextView numberTextView = numberViews.get(i);
                DistributionItem item = items.get(i);

                // A null value shows "--". Otherwise total must be non-null, because it is unboxed
                // for the amount format.
                String numberText = item.value == null ? "--" : StockUtils.formatAmount(item.value.doubleValue(), item.total.doubleValue());
                numberTextView.setText(numberText);
                numberTextView.setTextColor(item.color);
            }
        }

        if (percentViews != null && percentViews.size() > 0) {
            for (int i = 0; i < percentViews.size(); i++) {
                TextView percentTextView = percentViews.get(i);
                DistributionItem item = items.get(i);

                // percent is a fraction, multiplied by 100 and formatted with no decimals, so
                // 0.256 is passed on as 25.6. Null or exactly 0 shows "0%" without formatting.
                String percentText = item.percent == null || item.percent.doubleValue() == 0 ? "0%" :
                        NumberFormatUtil.formatPercent(item.percent.doubleValue() * 100, 0);
                percentTextView.setText(percentText);
            }
        }
    }
}
