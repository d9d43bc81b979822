/*
 * Extends the scrollable table with a pull-to-refresh layout and a lazily built empty view placed
 * in the table container. setEmptyState shows or hides the empty view, and it shows or hides the
 * headers and divider by login state. The show* methods then fill the empty view's image and text
 * for one of three cases. The empty view is inflated on the first setEmptyVisible call, and
 * emptyImage and emptyDescView are only assigned there, so setEmptyState must run before any show*
 * method.
 */
package com.sollenex.android.stock.view.scrollabletable;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.stock.view.ColorLinkSpan;

public class AddStockRefreshableScrollTable extends ScrollableTable {
    private OnEmptyClickListener itemClickListener;
    private ImageView emptyImage;
    private TextView emptyDescView;
    private View dividerView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Minus one means no layout was chosen, and inflateEmptyView then falls back to the default
     * empty layout. The value is only read at first inflation, so changing it after the empty view
     * exists has no effect.
     */
    private int emptyViewResId = -1;

    public AddStockRefreshableScrollTable(Context context) {
        super(context);
    }

    public AddStockRefreshableScrollTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddStockRefreshableScrollTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // The base setup runs first so that the layout from getResId is in place before the
        // divider and refresh layout are looked up.
        super.initViews();
        dividerView = findViewById(R.id.divider_horizontal);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
    }

    public SmartRefreshLayout getSmartRefreshLayout() {
        return refreshLayout;
    }

    public void setEmptyViewResId(int emptyViewResId) {
        this.emptyViewResId = emptyViewResId;
    }

    private void setEmptyVisible(boolean visible) {
        if (emptyView == null) {
            inflateEmptyView();
        }
        emptyView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEmptyState(boolean isEmpty, boolean isLogged) {
        setEmptyVisible(isEmpty);
        // Login state, not emptiness, decides whether both headers and the divider are shown.
        headerLayout.setVisibility(isLogged ? VISIBLE : GONE);
        fixedHeaderView.setVisibility(isLogged ? VISIBLE : GONE);
        dividerView.setVisibility(isLogged ? VISIBLE : GONE);
    }

    public void showAddStockEmpty() {
        emptyImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.blank_stock));
        ImageView imageView = emptyImage;
        // The listener field is read at click time, so a listener set later still takes effect;
        // with none set, a tap does nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onEmptyClick();
                }
            }
        });
        emptyDescView.setText("添加自选，查看自选资金");
        emptyDescView.setTextColor(ContextCompat.getColor(getContext(), R.color.blu_level3));
    }


    public void showNoWatchlistEmpty() {
        emptyImage.setImageDrawable(DisplayUtils.getDrawableFromAttr(R.attr.attr_empty_default, getContext()));
        emptyDescView.setText("暂无自选资金");
    }

    public void showSimulatedPositionEmpty() {
        emptyImage.setImageDrawable(DisplayUtils.getDrawableFromAttr(R.attr.attr_empty_default, getContext()));
        SpannableString span = new SpannableString("暂无模拟持仓，点击添加");
        ColorLinkSpan colorLinkSpan = new ColorLinkSpan("#3471d5", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPerformanceLinkClick(v);
            }
        });
        // The link covers the last four characters: the text has 11, so the span runs from index 7
        // to 11.
        span.setSpan(colorLinkSpan, span.length() - 4, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The text is cleared first so that repeated calls do not pile the phrase up.
        emptyDescView.setText("");
        emptyDescView.append(span);
        emptyDescView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 点击模拟持仓
     */
    private void onPerformanceLinkClick(View view) {
        UrlRouter.route(UrlBuilder.buildUrl("/performance"), getContext());
    }

    private void inflateEmptyView() {
        if (emptyViewResId < 0) {
            emptyViewResId = R.layout.empty_view_for_add_stock;
        }
        // With no root, the layout_ attributes on the layout's own root are dropped, and the
        // frame's default parameters apply when it is added.
        emptyView = LayoutInflater.from(getContext()).inflate(emptyViewResId, null, false);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.table_container);
        frameLayout.addView(emptyView);
        emptyImage = (ImageView) emptyView.findViewById(R.id.add_stock_image);
        emptyDescView = (TextView) emptyView.findViewById(R.id.tv_desc);
    }

    public void setOnItemClickListener(OnEmptyClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected int getResId() {

        return R.layout.refreshable_scroll_table;
    }

    public interface OnEmptyClickListener {
        void onEmptyClick();
    }
}
