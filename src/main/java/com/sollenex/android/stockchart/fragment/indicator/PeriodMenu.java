/*
 * Builds a row of period tabs for the K-line chart and reports taps through
 * OnPeriodSelectListener. setContainer must come first, because it supplies the context and the
 * style attributes every other method reads. setChartStock must come before refreshMenu and
 * showPeriodPopup, which return early without a stock. Each tab is a LinearLayout tagged with its
 * period, holding one TextView. highlightTab and selectPeriod find tabs through those tags. The
 * "more" tab opens a popup of further minute periods, built on first use and then reused. Its
 * TextView, tagged "minute_text", shows the label of whichever popup period is current.
 */
package com.sollenex.android.stockchart.fragment.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.MinuteMenuData;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;

import java.util.List;

/**
 * K线指标周期菜单
 */
public class PeriodMenu {
    /**
     * 监听器
     */
    private OnPeriodSelectListener listener;
    /**
     * Its type decides the menu labels in refreshMenu and the popup layout chosen on first show.
     */
    public ChartStock chartStock;
    private Context context;

    //容器
    private ViewGroup container;

    //私有内部变量
    private ViewGroup menuView;  //弹起的窗口
    /**
     * Created on the first showPeriodPopup and reused afterwards, together with menuView.
     */
    private PopupWindow popupWindow; //浮窗

    /**
     * 样式字段
     */
    public TypedArray styleAttrs = null;   //样式字段

    /**
     * 设置容器
     * @param container 菜单容器
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
        if (this.container != null) {
            context = container.getContext();
            // Resolved only once; the order of this array gives the indices read later: 0 selected
            // background, 1 tab text colors, 2 popup entry colors.
            if (styleAttrs == null)
                styleAttrs = context.getTheme().obtainStyledAttributes(new int[] {
                        R.attr.attr_chart_period_selected_bg,
                        R.attr.attr_chart_tab_text_color,
                        R.attr.attr_text_level2_color
                });
        }
    }

    /**
     * 设置当前图表Stock
     * @param chartStock 图表数据
     */
    public void setChartStock(ChartStock chartStock) {
        this.chartStock = chartStock;
    }

    /**
     * 刷新菜单
     * @param data 菜单数据
     */
    public void refreshMenu(MinuteMenuData data) {

        // Without a container or a stock, nothing is built.
        if (container == null || chartStock == null) return;

        // The stock type is passed to the menu data before its labels are read.
        data.updateType(chartStock.getType());

        List<String> plist = data.getLabels(); //菜单文字列表
        for (int i = 0; i < plist.size(); i++) {
            String label = plist.get(i);
            // The tab's period comes from the label-to-period map and becomes the tab's tag.
            String period = data.periodMap.get(label);  //周期
            addPeriodItem(label, period, i);
        }

        // When a popup period is current, the "more" tab is highlighted instead of a plain tab.
        if (data.isMoreSelected()) {
            highlightMoreTab();
        } else {
            highlightTab(data.getCurrentPeriod());
        }

        updateMinuteText(data);
    }

    /**
     * 添加分钟
     * @param label  标签
     * @param period 时间间隔
     * @param index  位置
     */
    @SuppressLint("ResourceType")
    private void addPeriodItem(String label, String period, final int index) {

        if (container == null) return;
        LinearLayout itemLayout = new LinearLayout(context);
        // Weight 1 on every tab splits the row's width evenly among tabs.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textViewParams.bottomMargin = (int)ChartFormatUtil.dp2px(context, 1f);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setLayoutParams(layoutParams);
        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL); //居中

        final TextView textView = new TextView(context);
        textView.setLayoutParams(textViewParams); // textView的尺寸是自适应的，即当文字变多或变少时，尺寸变宽或变窄
        textView.setMinWidth((int)ChartFormatUtil.dp2px(context, 30f)); //不小于30dp
        textView.setText(label);
        textView.setTextSize(13);
        // Background and text colors come from theme attributes 0 and 1, so the selected state
        // drives their look.
        textView.setBackgroundResource(styleAttrs.getResourceId(0, 0));
        textView.setTextColor(context.getResources().getColorStateList(styleAttrs.getResourceId(1, 0)));
        textView.setGravity(Gravity.CENTER);
        // This tag is what findViewWithTag matches in highlightTab and selectPeriod.
        itemLayout.setTag(period);

        itemLayout.addView(textView);

        // The "more" tab opens the popup instead of reporting a selection directly.
        if (period.equals("more")) {
            // Lets updateMinuteText, showPeriodPopup and selectPeriod find this tab's text to
            // change its label.
            textView.setTag("minute_text");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down_small, 0);
            textView.setCompoundDrawablePadding(5);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow points up while the popup is open; the dismiss listener below
                    // turns it back down.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up_small, 0);
                    try {
                        showPeriodPopup(v);
                    } catch (Exception e) {
                        //nothing
                    }

                    // The dismiss listener is attached on every tap, after the popup exists.
                    if (popupWindow != null) {
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down_small, 0);
                            }
                        });
                    }
                }
            });
        } else {
            //添加点击事件
            final int position = index + 1;

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ViewGroup layout = (ViewGroup) v;
                        TextView textView = (TextView) layout.getChildAt(0);
                        String label = textView != null ? textView.getText().toString() : "";
                        // Plain tabs report a 1-based position, e.g. the third label gives 3,
                        // while popup entries report 8.
                        listener.onPeriodSelected(v, label,
                                v.getTag().toString(), position);
                    }
                }
            });
        }
        container.addView(itemLayout);
    }

    /**
     * 高亮”更多“按钮
     */
    public void highlightMoreTab() {
        highlightTab("more");
    }

    /**
     * 高亮分钟文字
     */
    public void highlightTab(String period) {

        if (container == null) return;

        // Clears selection and bold on every tab first, so at most one tab ends up highlighted.
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup v = (ViewGroup) container.getChildAt(i);
            TextView tv = (TextView) v.getChildAt(0);
            tv.setSelected(false);
            tv.setTypeface(null, Typeface.NORMAL);
        }

        // A period with no matching tag leaves every tab unselected.
        ViewGroup v = (ViewGroup) container.findViewWithTag(period);
        if (v != null && v.getChildCount() != 0) {
            TextView tv = (TextView) v.getChildAt(0);
            tv.setSelected(true);
            tv.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * 更新分钟文字
     */
    private void updateMinuteText(MinuteMenuData data) {
        if (container == null) return;
        TextView minuteText = null;
        if (container.findViewWithTag("minute_text") != null) {
            minuteText = (TextView) container.findViewWithTag("minute_text");
        }

        String p = data.getCurrentPeriod();
        if (data.isMorePeriod(p) && container.findViewWithTag("more") != null) {
            highlightMoreTab();
            // The popup layout is inflated here only to look up the label for the current period
            // by its tag.
            ViewGroup v = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.minute_kline_menu, null);
            if (v.findViewWithTag(p) != null) {
                String label = ((TextView) v.findViewWithTag(p)).getText().toString();
                if (minuteText != null) {
                    minuteText.setText(label);
                }
            }
        }
    }

    /**
     * 显示浮层菜单
     * @param v 目标view
     */
    @SuppressLint("ResourceType")
    public void showPeriodPopup(final View v) {

        if (container == null || chartStock == null) return;

        // Layout and click handlers are set up once; later calls only recolor entries and
        // reposition.
        if (popupWindow == null) {
            // Option stocks get their own popup layout. The choice is fixed by the stock at first
            // show.
            if (ChartFormatUtil.isOption(chartStock.getType())) {
                menuView = (ViewGroup) LayoutInflater.from(v.getContext()).inflate(
                        R.layout.minute_kline_menu_option, null);
            } else {
                menuView = (ViewGroup) LayoutInflater.from(v.getContext()).inflate(
                        R.layout.minute_kline_menu, null);
            }

            popupWindow = new PopupWindowWithMask(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0)); //背景透明（阴影还在）
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Returning false lets touches pass through to the popup's normal handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            //增加点击事件
            ViewGroup minutePeriodContainer = (ViewGroup) menuView.findViewById(R.id.minute_period_container);
            for (int i = 0; i < minutePeriodContainer.getChildCount(); i++) {
                View pv = minutePeriodContainer.getChildAt(i);
                if (pv instanceof TextView) {
                    pv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The popup closes before the listener runs, and each entry reports
                            // its own tag as the period with type 8.
                            popupWindow.dismiss();
                            if (listener != null) {
                                // label is the tapped entry's text. The period comes from the
                                // tapped entry's tag, which must be non-null.
                                ViewGroup parent = (ViewGroup) v;
                                TextView tv = (TextView) view;
                                String label = tv != null ? tv.getText().toString() : "";
                                listener.onPeriodSelected(view, label, view.getTag().toString(), 8);
                            }
                        }
                    });
                }
            }
        }

        if (container != null) {
            TextView minuteText = (TextView) container.findViewWithTag("minute_text");
            if (minuteText != null) {
                ViewGroup minutePeriodContainer = (ViewGroup) menuView.findViewById(R.id.minute_period_container);
                for (int i = 0; i < minutePeriodContainer.getChildCount(); i++) {
                    View pv = minutePeriodContainer.getChildAt(i);
                    if (pv instanceof TextView) {
                        final TextView point = (TextView) pv;
                        // The entry whose text matches the "more" tab's current label is drawn in
                        // primary blue; the rest use theme attribute 2.
                        if (point.getText().toString().equals(minuteText.getText().toString())) {
                            point.setTextColor(context.getResources().getColor(R.color.primary_blue));
                        } else {
                            point.setTextColor(context.getResources().getColorStateList(styleAttrs.getResourceId(2, 0)));
                        }
                    }
                }
            }
        }

        if (popupWindow.getContentView() != null) {
            // Measuring with no limits gives the popup's natural size before it is placed.
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int measuredWidth = popupWindow.getContentView().getMeasuredWidth();
            int measuredHeight = popupWindow.getContentView().getMeasuredHeight();
            // Centers the popup under the anchor, e.g. anchor at x 300 and width 100 with a popup
            // 200 wide gives x 250; y is the anchor's bottom edge.
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            //显示在”更多“按钮的底部中间位置
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                    location[0] + v.getWidth() / 2 - measuredWidth / 2,
                    location[1] + v.getHeight());
        } else {
            // Without a content view, the popup falls back to a plain drop-down under the anchor.
            popupWindow.showAsDropDown(v);
        }
    }

    /**
     * 选择period
     * @param minuteMenuData the minute menu data to be used
     * @param period the period
     */
    public void selectPeriod(MinuteMenuData minuteMenuData, String period) {
        //period为空时不处理
        if (period == null) return;

        TextView minuteText = null;
        // Uses container without a null check, so setContainer with a non-null container must
        // already have happened.
        if (container.findViewWithTag("minute_text") != null) {
            minuteText = (TextView) container.findViewWithTag("minute_text");
        }

        // A popup period highlights "more" and puts that period's label on it.
        if (minuteMenuData.isMorePeriod(period)) {
            //select分钟菜单
            if (container.findViewWithTag("more") != null) {
                highlightMoreTab();
                ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.minute_kline_menu, null);
                if (v.findViewWithTag(period) != null) {
                    String label = ((TextView) v.findViewWithTag(period)).getText().toString();
                    if (minuteText != null) {
                        minuteText.setText(label);
                    }
                }
            }
        } else {
            // A plain period highlights its own tab and resets the "more" tab's text to "分钟".
            highlightTab(period);
            if (minuteText != null) {
                minuteText.setText("分钟");
            }
        }
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    public void setListener(OnPeriodSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 周期选择监听器
     */
    public interface OnPeriodSelectListener {
        /**
         * 选中period事件
         * @param v      目标view
         * @param label  标签
         * @param period 周期
         * @param type   位置序号（更多菜单中为8）
         */
        void onPeriodSelected(View v, String label, String period, int type);
    }
}
