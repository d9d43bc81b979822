/*
 * Shows one side (buy or sell) of a level2 level: a header with the label, the order count and the
 * average hands per order, and a grid of entries below. XML attributes are read in the constructor
 * and applied through the same public setters callers use later, so initViews must run before any
 * setter. setData works out the header numbers and, unless load-more is on, cuts the entry list to
 * spanCount × maxLine cells before handing it to DetailLevel2Adapter.
 */
package com.sollenex.android.stock.view.level2;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.DensityUtil;

import java.util.List;

public class DetailLevel2View extends LinearLayout {

    private int titleDescColor = 0;
    private int topBgColor = 0;
    private int bottomBgColor = 0;
    private boolean expanded = false;
    private boolean showLoadMore = false;
    /**
     * The field default is 1, but a view built from XML gets 5 unless the attribute sets another
     * value.
     */
    private int maxLine = 1;  //显示的行数
    /**
     * Column count; it drives the grid and the truncation limit in setData.
     */
    private int spanCount = 5;

    private TextView descText;
    private TextView transNumberText;
    private TextView avgHandsText;
    private RecyclerView recyclerView;
    private LinearLayout topLayout;
    private DetailLevel2Adapter adapter;
    /**
     * Height of one grid row in pixels (25dp); setMaxLine multiplies it by the row count.
     */
    private int maxLineHeight;

    public DetailLevel2View(Context context) {
        this(context, null);
    }

    public DetailLevel2View(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailLevel2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Attributes are read by index from the styleable; the colors default to 0 and both
            // counts default to 5.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DetailLevel2View, defStyleAttr, 0);
            titleDescColor = typedArray.getColor(4, 0);
            topBgColor = typedArray.getColor(5, 0);
            bottomBgColor = typedArray.getColor(0, 0);
            maxLine = typedArray.getInt(2, 5);
            spanCount = typedArray.getInt(3, 5);
            showLoadMore = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
        initViews();
    }

    private void initViews() {
        // Computed first because applyStyles ends in setMaxLine, which needs this height.
        maxLineHeight = DensityUtil.dp2px(getContext(), 25.0F);

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.detail_level2_view, this);

        topLayout = rootView.findViewById(R.id.ll_top);
        descText = rootView.findViewById(R.id.tv_desc);
        transNumberText = rootView.findViewById(R.id.tv_trans_number);
        avgHandsText = rootView.findViewById(R.id.tv_ave_hands);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_list);
        adapter = new DetailLevel2Adapter(getContext());
        recyclerView.setAdapter(adapter);
        // Runs after the views are found so each setter has its target. A zero color leaves the
        // title text color alone but makes the backgrounds transparent, since 0 is a fully
        // transparent ARGB value.
        applyStyles();
    }

    private void applyStyles() {
        setTitleDescColor(titleDescColor);
        setTopBg(topBgColor);
        setBottomBg(bottomBgColor);
        setSpanCount(spanCount);
        setShowLoadMore(showLoadMore);
        setMaxLine(maxLine);
    }

    public void setTitleDescColor(int color) {
        // 0 means keep the color from the layout.
        if (color != 0) {
            descText.setTextColor(color);
        }
    }

    public void setTopBg(int color) {
        topLayout.setBackgroundColor(color);
    }

    public void setBottomBg(int color) {
        recyclerView.setBackgroundColor(color);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        // The count is stored either way and still drives truncation in setData, but the grid only
        // changes if the inflated layout uses a GridLayoutManager.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    /**
     * Only affects the next setData: with load-more the full list is kept and scrolls with nested
     * scrolling; without it the list is cut and the RecyclerView is treated as fixed-size.
     */
    public void setShowLoadMore(boolean show) {
        showLoadMore = show;
        if (show) {
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
        }
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        // The cast needs the RecyclerView's parent in the layout to be a LinearLayout. For
        // example, maxLine 8 gives 8 × 25dp = 200dp of height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        lp.height = maxLine * maxLineHeight;
        recyclerView.setLayoutParams(lp);
    }

    //设置某一档一侧（买或卖）的数据
    public void setData(PankouLevel level, ChartStock chartStock) {
        // A null level leaves the previous header and grid in place.
        if (level == null) {
            return;
        }
        descText.setText(level.getLabel());
        transNumberText.setText(level.getCount() + "笔");

        // Average hands per order is amount / count, then divided by the lot size when it isn't 0.
        // Example: amount 5000, count 4, lot size 100 gives 1250, then 12.5. A zero count shows
        // "0" instead of dividing.
        String text = "0";
        if (level.getCount() != 0) {
            double avg = (double) level.getAmount() / level.getCount();
            if (chartStock.getLotSize() != 0) {
                avg = avg / chartStock.getLotSize();
            }
            text = NumberFormatUtil.formatDecimal(avg, 2);
        }
        avgHandsText.setText(text + ChartFormatUtil.getVolumeUnit(chartStock.getType()) + "/笔");

        List<OrderItem> orderItems = level.getEntries();
        if (!showLoadMore && orderItems != null) {
            // Example: 5 columns × 8 rows = 40 cells; with 45 entries the first 40 are kept and
            // the 40th is flagged so the adapter draws "...". subList is a view of the level's
            // list, so the flag is set on the level's own OrderItem.
            int innerMaxLine = spanCount * maxLine;
            if (orderItems.size() > innerMaxLine) {
                orderItems = orderItems.subList(0, innerMaxLine);
                OrderItem item = orderItems.get(innerMaxLine - 1);
                item.setEllipsis(true);
            }
        }
        adapter.setData(orderItems, chartStock);
    }

    public void setExpand(boolean expand) {
        this.expanded = expand;
        // true hides the grid and false shows it; the header stays visible in both cases.
        if (expand) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
