/*
 * Base for the limit-up/limit-down statistics pages. It keeps the selected period, which defaults
 * to "1m". While the page is resumed it polls loadData(period) every 3 seconds during trading
 * time, and it stops polling in onPause. A lazily built popup menu lets the user change the
 * period: each choice reloads the data, updates the date label and restarts polling. Subclasses
 * must assign menuButton and chartView before calling setupMenuClick, which also forwards chart
 * presses to onPressInfoChanged.
 */
package com.sollenex.android.stock.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.stock.LimitUpAndDownStatisticsActivity;
import com.sollenex.android.stock.view.LimitUpAndDownTitleView;
import com.sollenex.android.stock.view.PressLineChartView;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.common.StockTypeUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 涨停跌停统计基础Fragment
 * 封装涨停和跌停统计页面的公共功能：
 * - 周期菜单选择
 * - 数据定时刷新
 * - 日期显示
 */
public abstract class LimitUpDownBaseFragment extends BaseFragment {
    protected View contentView;
    protected StockQuote quote;
    protected final int defaultMode = 3;
    /**
     * Holds the String tag of the selected menu item; "1m" is the only value treated as minute
     * mode.
     */
    protected String period = "1m"; // 默认周期

    // UI组件
    protected LimitUpAndDownTitleView titleView;
    protected PressLineChartView chartView;
    protected TextView dateTextView;
    protected View menuButton;

    // 菜单相关
    protected PopupWindow popupWindow;
    private ViewGroup menuContainer;
    private ImageView upArrow;
    private ImageView downArrow;

    // 自动刷新
    protected Subscription subscription;

    @Override
    public void onResume() {
        super.onResume();
        startAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoRefresh();
    }

    /**
     * 开始自动刷新
     */
    public void startAutoRefresh() {
        // Cancels any running schedule first, so that resuming or picking a period never stacks
        // two periodic tasks.
        stopAutoRefresh();
        // The first tick comes 3 seconds after the call, then one every 3 seconds, on
        // ThreadUtils.BackgroundScheduler.
        subscription = ThreadUtils.BackgroundScheduler.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                // Outside trading time the tick is skipped, but the schedule stays active.
                if (!StockTypeUtils.isTradingTime()) {
                    return;
                }
                loadData(period);
            }
        }, 3L, 3L, TimeUnit.SECONDS);
    }

    /**
     * 停止自动刷新
     */
    public void stopAutoRefresh() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * 刷新数据 - 子类实现
     */
    public abstract void loadData(String model);

    /**
     * 刷新数据 - 子类可以调用
     */
    public void refresh() {
        loadData(period);
    }

    public void showMenu(View view) {
        // The popup, its container and its arrows are built on the first call only; later calls
        // reuse them.
        if (popupWindow == null) {
            menuContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.limit_up_and_down_menu_option, null);
            upArrow = menuContainer.findViewById(R.id.iv_up);
            downArrow = menuContainer.findViewById(R.id.iv_down);
            // -2 is WRAP_CONTENT for both width and height. The transparent background and
            // outside-touchable flag let a tap outside the popup dismiss it.
            popupWindow = new PopupWindowWithMask(menuContainer, -2, -2, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                // Returning false leaves every touch to the popup's normal handling.
                public boolean onTouch(View view, MotionEvent motionevent) {
                    return false;
                }
            });

            // 给菜单项设置点击监听器
            ViewGroup selectContainer = menuContainer.findViewById(R.id.select_container);
            for (int i = 0; i < selectContainer.getChildCount(); i++) {
                View child = selectContainer.getChildAt(i);
                // Only TextView children become options, and each must carry a String tag naming
                // its period, or the cast in onClick fails.
                if (child instanceof TextView) {
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            period = (String) v.getTag();
                            loadData(period);
                            updateDateText(period); // 立即更新日期显示，根据选择的周期类型显示对应文本
                            startAutoRefresh(); // 重新开始自动刷新
                        }
                    });
                }
            }
        }

        // 先测量PopupWindow的内容视图
        if (popupWindow.getContentView() != null) {
            // 测量内容视图的实际尺寸
            popupWindow.getContentView().measure(0, 0);

            // 计算菜单所需的总高度
            int menuNeedHeight = DensityUtil.dip2px(getActivity(), 88.0F) + (int) DisplayUtils.dp2px(9.0F);
            
            // 获取菜单按钮在屏幕上的位置
            int[] location = DensityUtil.getLocationOnScreen(view);
            
            // 获取内容区域的根视图用于显示popup
            View decorView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);

            // 菜单在按钮下方显示时的纵向偏移
            int belowOffset = DensityUtil.dip2px(getActivity(), 27.0F);
            
            // 选择在菜单下方还是上方显示PopupWindow
            int xOffset = 0;
            // Compares the space below the button's top with the menu height of 88dp plus 9dp. For
            // example, at density 3 the menu needs 291px; a button at y=1800 on a 2000px screen
            // leaves 200px, so the menu opens above at y=1509, while a button at y=500 opens it
            // below at 500+81.
            if (DisplayUtils.getScreenHeight(getContext()) - location[1] > menuNeedHeight) {
                // 屏幕下方空间足够，在菜单下方显示
                upArrow.setVisibility(View.VISIBLE);
                downArrow.setVisibility(View.GONE);
                int yOffset = belowOffset;
                // TOP|RIGHT with an x offset of 0 pins the popup to the right edge of the content
                // view.
                popupWindow.showAtLocation(decorView, Gravity.TOP | Gravity.RIGHT, xOffset, location[1] + yOffset);
            } else {
                // 屏幕下方空间不足，在菜单上方显示
                upArrow.setVisibility(View.GONE);
                downArrow.setVisibility(View.VISIBLE);
                // 菜单在上方时，yOffset为负数，向上偏移菜单所需的总高度
                int yOffset = -menuNeedHeight;
                popupWindow.showAtLocation(decorView, Gravity.TOP | Gravity.RIGHT, xOffset, location[1] + yOffset);
            }
        } else {
            // 备用方案：使用弹出窗口的 anchor 方法
            popupWindow.showAsDropDown(view);
        }

    }

    /**
     * Resets every option to the normal text colour, then highlights the option whose tag equals
     * period. If no tag matches, nothing is highlighted.
     */
    private void updateMenuSelection(String period) {
        if (menuContainer == null)
            return;
        ViewGroup selectContainer = menuContainer.findViewById(R.id.select_container);
        if (selectContainer == null || selectContainer.getChildCount() == 0) {
            return;
        }

        //先把所有的颜色改成原色
        for (int i = 0; i < selectContainer.getChildCount(); i++) {
            View child = selectContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getResources().getColor(R.color.text_level2_color));
            }
        }
        // 根据当前周期类型找到对应的菜单项文字
        TextView textView = (TextView) menuContainer.findViewWithTag(period);
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.button_blue_text_color));
            return;
        }
    }

    /**
     * 根据周期类型更新日期显示
     */
    private void updateDateText(String period) {
        if (dateTextView == null)
            return;
        // Relies on isMinutePeriod, so a subclass override also changes this label.
        dateTextView.setText(isMinutePeriod() ? "日" : "月");
    }

    /**
     * 设置菜单点击事件
     */
    protected void setupMenuClick() {
        // Requires both chartView and menuButton to be non-null at this point.
        setupChartListener();

        menuButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // showMenu runs first because it creates menuContainer on the first click; until
                // then updateMenuSelection has nothing to colour.
                showMenu(menuButton);
                updateMenuSelection(period);
            }
        });
    }

    /**
     * 设置图表按压监听器
     */
    protected void setupChartListener() {
        chartView.setShowPressInfoListener(new PressLineChartView.OnShowPressInfoListener() {
            @Override
            public void onShowPressInfo(int pos, boolean pressing) {
                // Both branches forward the pressing flag unchanged as showDateTitle.
                if (pressing) {
                    onPressInfoChanged(pos, true);
                } else {
                    onPressInfoChanged(pos, false);
                }
            }

            // Stops the parent from intercepting the drag while the chart is pressed, but only
            // when hosted in LimitUpAndDownStatisticsActivity.
            @Override
            public void onPressStart() {
                // 禁止父容器拦截事件
                if (getActivity() != null && getActivity() instanceof LimitUpAndDownStatisticsActivity) {
                    ((LimitUpAndDownStatisticsActivity) getActivity()).setDisallowIntercept(true);
                }
            }

            // Restores parent interception once the press ends.
            @Override
            public void onPressEnd() {
                // 允许父容器拦截事件
                if (getActivity() != null && getActivity() instanceof LimitUpAndDownStatisticsActivity) {
                    ((LimitUpAndDownStatisticsActivity) getActivity()).setDisallowIntercept(false);
                }
            }
        });
    }

    /**
     * 处理图表按压信息变化 - 子类实现
     */
    public abstract void onPressInfoChanged(int pos, boolean showDateTitle);

    /**
     * 是否为分钟模式 - 子类可以覆盖
     */
    protected boolean isMinutePeriod() {
        return period.equals("1m");
    }

    /**
     * 获取日期格式 - 子类可以覆盖
     */
    protected String getDateFormat() {
        return isMinutePeriod() ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
    }

    protected String formatDate(long timestamp) {
        // Always uses the MM-dd pattern, whatever the period or getDateFormat returns.
        return DateUtils.format(new Date(timestamp), "MM-dd");
    }

    /**
     * 通知Activity初始化自定义标题
     */
    protected void onChartReleased() {
        // Does nothing when the fragment is detached or hosted by another activity.
        if (getActivity() != null && getActivity() instanceof LimitUpAndDownStatisticsActivity) {
            ((LimitUpAndDownStatisticsActivity) getActivity()).initCustomTitle();
        }
    }
}
