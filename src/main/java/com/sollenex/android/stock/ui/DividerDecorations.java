/*
 * Creates RecyclerView item decorations for linear lists: a one-pixel themed divider line with
 * optional left and right insets, and a blank gap after each item. The three createDivider
 * overloads all funnel into the three-argument version. createSpacingDecoration wraps
 * SpacingItemDecoration, which only sets item offsets and draws nothing.
 */
package com.sollenex.android.stock.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;

/**
 * 仅支持线性布局的分割线
 *
 */
public class DividerDecorations {

    /**
     * 分割线，水平间距0px
     */
    public static DividerItemDecoration createDivider(Context context) {
        // Equivalent to createDivider(context, 0, 0), a line with no inset on either side.
        return createDivider(context, 0, 0);
    }

    /**
     * 分割线
     *
     * @param horizontalMargin 分割线左边与屏幕左边的距离（像素px）
     */
    public static DividerItemDecoration createDivider(Context context, int horizontalMargin) {
        return createDivider(context, horizontalMargin, 0);
    }

    /**
     * 分割线
     *
     * @param marginLeft  分割线左边与屏幕左边的距离
     * @param marginRight 分割线右边与屏幕右边的距离
     */
    public static DividerItemDecoration createDivider(Context context, int marginLeft, int marginRight) {
        // The intrinsic height of 1 makes the line exactly 1 px thick. Its colour comes from the
        // theme attribute attr_toolbar_line_color, resolved against the given context.
        ShapeDrawable itemDivideDrawable = new ShapeDrawable(new RectShape());
        itemDivideDrawable.setIntrinsicHeight(1);
        itemDivideDrawable.getPaint().setColor(DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, context));

        InsetDrawable insetDrawable = new InsetDrawable(itemDivideDrawable, marginLeft, 0, marginRight, 0);
        // The orientation is always vertical, so the decoration draws horizontal lines between
        // rows even if the list scrolls horizontally.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(insetDrawable);
        return itemDecoration;
    }

    /**
     * 创建一个空白间隔的回调
     *
     * @param orientation RecylcerView的布局方向
     * @param spacing     间隔大小 (竖向布局，是底部间隔；横向布局，是右边间隔)
     */
    public static RecyclerView.ItemDecoration createSpacingDecoration(int orientation, int spacing) {
        return new SpacingItemDecoration(orientation, spacing);
    }

    /**
     * 用来做RecyclerView空白间隔的实现类
     */
    static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int orientation;
        private int spacing;

        public SpacingItemDecoration(int orientation, int spacing) {
            this.orientation = orientation;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Any orientation other than LinearLayoutManager.VERTICAL is treated as horizontal.
            // Every item, including the last, gets the gap: spacing 16 on a vertical list puts 16
            // px below each row.
            if (orientation == LinearLayoutManager.VERTICAL) {
                // 竖向布局
                outRect.set(0, 0, 0, spacing);
            } else {
                // 横向布局
                outRect.set(0, 0, spacing, 0);
            }
        }
    }

}
