/*
 * Handles taps on the chart's event view and turns them into indicator changes. On a K-line
 * period, a tap inside an indicator label rectangle opens a popup list of bottom indicators for
 * that slot. A tap in the main chart cycles the top indicator, and a tap in a sub-chart cycles
 * that sub-chart's indicator. On a time-sharing period the same label and sub-chart taps act on
 * the time-sharing chart. Choices are written into the inherited indicatorTitles or
 * indicatorLabels lists, then bindPankouListeners or fetchStockData push those lists into the
 * chart view and redraw it together with the mask overlay. In simple mode with menuOpen false, a
 * tap only notifies the OnMenuCloseListener.
 */
package com.sollenex.android.stockchart.fragment;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndicatorSelectFragment extends ChartFragment {
    /**
     * Set through runWhenViewCreated; the tap handler calls it only for a non-K-line tap when
     * simpleMode is on and menuOpen is false.
     */
    private OnMenuCloseListener listener;

    /**
     * Together with simpleMode, this decides whether a tap on a non-K-line period is handled or
     * forwarded to listener.
     */
    private boolean menuOpen = false;
    /**
     * Holds the most recently shown indicator popup; each menu opening replaces it, and item
     * clicks dismiss whichever popup it currently refers to.
     */
    private PopupWindow indicatorPopup;

    /**
     * Builds and shows the K-line bottom-indicator popup for sub-chart slot index, highlighting
     * the name currently in indicatorTitles at that slot. Does nothing while the K-line chart view
     * is null.
     */
    private void updateKlineInfo(int index) {
        if (klineChartView == null) return;

        // Inflated with a null parent because the list becomes the popup's content view, not part
        // of the fragment's hierarchy.
        ViewGroup indicatorLists = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.menu_kline_bottom_indicator_list, null);
        ViewGroup periodContainer = (ViewGroup) indicatorLists.findViewById(R.id.bottom_indicator_period_container);
        ImageView ivUp = (ImageView) indicatorLists.findViewById(R.id.iv_up);
        ImageView ivDown = (ImageView) indicatorLists.findViewById(R.id.iv_down);

        List<String> bottomIndicatorList;

        KlineSetting klineSetting = klineChartView.getKlineSetting();
        // Without a setting the list stays empty, so the popup has no items and its height is only
        // the 10dp padding.
        if (klineSetting != null) {
            bottomIndicatorList = klineSetting.getBottomIndicatorList();
        } else {
            bottomIndicatorList = new ArrayList<>();
        }


        int selectIndicatorIndex = 0;
        for (int i = 0; i < bottomIndicatorList.size(); ++i) {

            String indicatorTitle = bottomIndicatorList.get(i);
            // Inflated with attachToRoot false so the item gets layout params from the list but is
            // added by hand to periodContainer below.
            ViewGroup menuItem = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_kline_bottom_indicator, indicatorLists, false);
            // The tag carries the indicator name, so the click handler reads the chosen value from
            // the tapped view.
            menuItem.setTag(indicatorTitle);
            ((TextView) menuItem.findViewById(R.id.tv_menu_bottom_indicator))
                    .setText(indicatorTitle);

            // A match records the row position for the initial scroll and colours it blue. If
            // names repeat, the last matching row decides the scroll.
            if (indicatorTitles.get(index) != null && indicatorTitles.get(index).equals(indicatorTitle)) {
                selectIndicatorIndex = i;
                ((TextView) menuItem.findViewById(R.id.tv_menu_bottom_indicator)).setTextColor(getResources().getColor(R.color.primary_blue));
            }
            if (i == bottomIndicatorList.size() - 1) {
                menuItem.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            periodContainer.addView(menuItem);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indicatorPopup != null) {
                        indicatorPopup.dismiss();
                    }
                    // index is captured from the enclosing call, so each popup only rewrites the
                    // slot it was opened for before the redraw.
                    indicatorTitles.set(index, (String) v.getTag());
                    bindPankouListeners();
                }
            });
        }
        ScrollView scrollView = (ScrollView) indicatorLists.findViewById(R.id.max_scroll);
        // The target is the selected row minus two, so the selection ends up two rows from the
        // top. For example, position 5 scrolls by 3 rows (3 × 44dp), position 3 scrolls by 1 row,
        // and positions 1 or 2 give 0, so no scroll happens.
        if (scrollView != null && selectIndicatorIndex != 0) {
            // 滚动到选中项之前两项的位置
            if (selectIndicatorIndex >= 3) {
                selectIndicatorIndex -= 2;
            } else {
                selectIndicatorIndex = 0;
            }
            if (selectIndicatorIndex != 0) {
                // 先隐藏，等渲染完毕再显示
                periodContainer.setVisibility(View.INVISIBLE);
                final int scrollItemCount = selectIndicatorIndex;
                // Posting delays the scroll until the list has been laid out, so scrollBy has
                // measured content to move through. Each row is taken as 44dp here.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0, DensityUtil.dp2px(getActivity(), 44.0f) * scrollItemCount);
                        periodContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        // The popup is focusable, has a transparent background and ignores outside touches. The
        // interceptor returns false, so touches go on to the popup's views.
        indicatorPopup = new PopupWindowWithMask(indicatorLists, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        indicatorPopup.setBackgroundDrawable(new ColorDrawable(0));
        indicatorPopup.setFocusable(true);
        indicatorPopup.setOutsideTouchable(false);
        indicatorPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        int popupWindowHeight;
        // Up to five items, the height is 10dp plus 44.5dp per item; for example, 4 items give 10
        // + 178 = 188dp. Six or more items are capped at 274dp.
        if (bottomIndicatorList.size() < 6) {
            popupWindowHeight = DensityUtil.dp2px(getActivity(), 10.0f) + DensityUtil.dp2px(getActivity(), 44.5f) * bottomIndicatorList.size();
        } else {
            popupWindowHeight = DensityUtil.dp2px(getActivity(), 274.0f);
        }
        // The label rectangle is in event-view coordinates; adding the event view's screen y from
        // location converts its top to a screen position.
        RectF selectRect = maskInfoView.getIndicatorLabelBorderRects().get(index);

        int[] location = DensityUtil.getLocationOnScreen(eventView);


        // Anchored to the content root's first child with TOP|LEFT gravity, so the offsets passed
        // to showAtLocation act as x/y from the top-left.
        final View rootView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        int margin = DensityUtil.dp2px(getActivity(), 15.0f);
        // If the label's screen top minus the 15dp margin exceeds the popup height, the popup goes
        // above with its bottom at the label top and the down arrow shown. Otherwise it goes 15dp
        // below the label top with the up arrow. Example: top 600px, margin 45px, height 400px
        // gives 555 > 400, so it shows above at y = 200.
        if ((selectRect.top + location[1]) - margin > popupWindowHeight) {
            ivUp.setVisibility(View.GONE);
            ivDown.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivDown.getLayoutParams();
            // Only the arrow is shifted, to the event view's left edge plus 10dp; the popup itself
            // is placed at x 0.
            layoutParams.leftMargin = location[0] + DensityUtil.dp2px(getActivity(), 10.0f);
            ivDown.setLayoutParams(layoutParams);
            indicatorPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, (int) (selectRect.top + location[1] - popupWindowHeight));

        } else {
            ivUp.setVisibility(View.VISIBLE);
            ivDown.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivUp.getLayoutParams();
            layoutParams.leftMargin = location[0] + DensityUtil.dp2px(getActivity(), 10.0f);
            ivUp.setLayoutParams(layoutParams);
            indicatorPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, (int) (selectRect.top + location[1] + margin));
        }
    }

    /**
     * Mirrors updateKlineInfo for the time-sharing chart. The list comes from the setting for the
     * stock's type, the selection lives in indicatorLabels, and a pick is applied by
     * fetchStockData. It reads stock without a null check and is reached only after the tap
     * handler's null check.
     */
    private void showTimeSharingIndicatorMenu(int index) {
        if (stockChartView == null) return;

        ViewGroup indicatorLists = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.menu_kline_bottom_indicator_list, null);
        ViewGroup periodContainer = (ViewGroup) indicatorLists.findViewById(R.id.bottom_indicator_period_container);
        ImageView ivUp = (ImageView) indicatorLists.findViewById(R.id.iv_up);
        ImageView ivDown = (ImageView) indicatorLists.findViewById(R.id.iv_down);

        List<String> bottomIndicatorList;

        KlineTimeSharingSetting klineSetting = stockChartView.getKlineSetting();
        if (klineSetting != null) {
            bottomIndicatorList = klineSetting.getBottomIndicatorList(stock.getType());
        } else {
            bottomIndicatorList = new ArrayList<>();
        }


        int selectIndicatorIndex = 0;
        for (int i = 0; i < bottomIndicatorList.size(); ++i) {

            String indicatorTitle = bottomIndicatorList.get(i);
            ViewGroup menuItem = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_kline_bottom_indicator, indicatorLists, false);
            menuItem.setTag(indicatorTitle);
            ((TextView) menuItem.findViewById(R.id.tv_menu_bottom_indicator))
                    .setText(indicatorTitle);

            // With indicatorLabels null, no row is highlighted and the list opens unscrolled.
            if (indicatorLabels != null && indicatorLabels.get(index).equals(indicatorTitle)) {
                selectIndicatorIndex = i;
                ((TextView) menuItem.findViewById(R.id.tv_menu_bottom_indicator)).setTextColor(getResources().getColor(R.color.primary_blue));
            }
            if (i == bottomIndicatorList.size() - 1) {
                menuItem.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            periodContainer.addView(menuItem);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indicatorPopup != null) {
                        indicatorPopup.dismiss();
                    }
                    // Replaces only the slot this popup was opened for, then pushes the whole list
                    // to the time-sharing chart.
                    indicatorLabels.set(index, (String) v.getTag());

                    fetchStockData();
                }
            });
        }
        ScrollView scrollView = (ScrollView) indicatorLists.findViewById(R.id.max_scroll);
        if (scrollView != null && selectIndicatorIndex != 0) {
            // 滚动到选中项之前两项的位置
            if (selectIndicatorIndex >= 3) {
                selectIndicatorIndex -= 2;
            } else {
                selectIndicatorIndex = 0;
            }
            if (selectIndicatorIndex != 0) {
                // 先隐藏，等渲染完毕再显示
                periodContainer.setVisibility(View.INVISIBLE);
                final int scrollItemCount = selectIndicatorIndex;
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0, DensityUtil.dp2px(getActivity(), 44.0f) * scrollItemCount);
                        periodContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        indicatorPopup = new PopupWindowWithMask(indicatorLists, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        indicatorPopup.setBackgroundDrawable(new ColorDrawable(0));
        indicatorPopup.setFocusable(true);
        indicatorPopup.setOutsideTouchable(false);
        indicatorPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });


        int popupWindowHeight;
        if (bottomIndicatorList.size() < 6) {
            popupWindowHeight = DensityUtil.dp2px(getActivity(), 10.0f) + DensityUtil.dp2px(getActivity(), 44.5f) * bottomIndicatorList.size();
        } else {
            popupWindowHeight = DensityUtil.dp2px(getActivity(), 274.0f);
        }
        RectF selectRect = maskInfoView.getIndicatorLabelBorderRects().get(index);

        int[] location = DensityUtil.getLocationOnScreen(eventView);


        final View rootView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        int margin = DensityUtil.dp2px(getActivity(), 15.0f);
        if ((selectRect.top + location[1]) - margin > popupWindowHeight) {
            ivUp.setVisibility(View.GONE);
            ivDown.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivDown.getLayoutParams();
            layoutParams.leftMargin = location[0] + DensityUtil.dp2px(getActivity(), 10.0f);
            ivDown.setLayoutParams(layoutParams);

            indicatorPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, (int) (selectRect.top + location[1] - popupWindowHeight));

        } else {
            ivUp.setVisibility(View.VISIBLE);
            ivDown.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivUp.getLayoutParams();
            layoutParams.leftMargin = location[0] + DensityUtil.dp2px(getActivity(), 10.0f);
            ivUp.setLayoutParams(layoutParams);

            indicatorPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, (int) (selectRect.top + location[1] + margin));
        }
    }


    /**
     * super runs first because the handler below uses eventView, maskInfoView and the chart views
     * it provides.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initScaleListener();

        eventView.setOnEventViewClickListener(new EventView.EventViewClickListener() {
            @Override
            public void onEventViewClick(float x, float y) {
                // Taps are ignored until a stock is set.
                if (stock == null) return;
                if (periodState.isKline()) {     // K线图
                    ArrayList<RectF> rects = maskInfoView.getIndicatorLabelBorderRects();
                    if (rects != null) {
                        // Label rectangles are tested before the chart areas, with strict bounds,
                        // so a tap exactly on a border falls through to the area checks.
                        for (int index = 0; index < rects.size(); ++index) {
                            RectF rect = rects.get(index);
                            if (rect != null
                                    && y > rect.top && y < rect.bottom
                                    && x > rect.left && x < rect.right) {
                                updateKlineInfo(index);
                                return;
                            }
                        }
                    }

                    // A tap above the main chart's height cycles the top indicator and logs event
                    // 70 with its name. A tap in the gap between the charts changes nothing but
                    // still reaches the redraw.
                    if (y < klineChartView.getTopChartHeight()) { // 主图
                        topIndicator = klineChartView.nextTopIndicator();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", topIndicator);
                        trackEvent(70, map);
                    } else if (y > (klineChartView.getTopChartHeight() + klineChartView.getTopBottomGap())) { // 副图
                        // A result of -1 means y is in no sub-chart. Otherwise
                        // nextBottomIndicators returns the list with that slot advanced, and it
                        // replaces indicatorTitles before event 71 logs the new name.
                        int index = klineChartView.getBottomIndicatorIndex(y);
                        if (index != -1) {
                            indicatorTitles = klineChartView.nextBottomIndicators(index);

                            HashMap<String, String> map = new HashMap<>();
                            map.put("name", indicatorTitles.get(index));
                            trackEvent(71, map);
                        }
                    }
                    // Runs for every K-line tap that did not open a popup, including gap taps.
                    bindPankouListeners();

                } else if (menuOpen || !simpleMode) {
                    if (periodState.isTimeSharing()) {
                        ArrayList<RectF> rects = maskInfoView.getIndicatorLabelBorderRects();
                        if (rects != null) {
                            for (int index = 0; index < rects.size(); ++index) {
                                RectF rect = rects.get(index);
                                if (rect != null
                                        && y > rect.top && y < rect.bottom
                                        && x > rect.left && x < rect.right) {
                                    showTimeSharingIndicatorMenu(index);
                                    return;
                                }
                            }
                        }
                        // True when the tap lies below the main chart plus the gap, i.e. in the
                        // sub-chart area.
                        boolean isClickTopIndicatorArea = y > (stockChartView.getTopChartHeight() + stockChartView.getTopBottomGap());
                        if (isClickTopIndicatorArea) {
                            int index = stockChartView.getBottomIndicatorIndex(y);
                            if (index != -1) {
                                indicatorLabels = stockChartView.nextBottomIndicators(index);
                            }
                            // Redraws even when no sub-chart was hit and the labels are unchanged.
                            fetchStockData();
                        }
                    }
                } else {
                    // Reached for non-K-line taps in simple mode with no menu open.
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            }
        });
    }

    /**
     * 应用K线指标并重绘
     */
    private void bindPankouListeners() {
        // The bottom list is set before the top indicator, the chart refreshes before the mask
        // overlay, and refreshKline runs last.
        klineChartView.setBottomIndicators(indicatorTitles, true);
        klineChartView.setTopIndicator(topIndicator);
        Log.w("kline redraw", "10");
        klineChartView.refresh();

        maskInfoView.refresh();
        refreshKline();
    }

    /**
     * 应用分时图指标并重绘
     */
    private void fetchStockData() {
        // Pushes the whole indicatorLabels list, so every slot is re-applied, not just the changed
        // one.
        stockChartView.setBottomIndicators(indicatorLabels, true);
        stockChartView.refresh();
        maskInfoView.refresh();
        refreshStockChart();
    }

    /**
     * Only stores the listener. It fires from the tap handler installed in onViewCreated, so it
     * can be set before or after the view exists.
     */
    public void runWhenViewCreated(OnMenuCloseListener listener) {
        this.listener = listener;
    }

    /**
     * Fired when a tap in simple mode, with no menu open, should close the menu.
     */
    public interface OnMenuCloseListener {
        void onClose();
    }

    /**
     * Sizes the chart area for the current period (the level-2 page's small chart).
     */
    public void prepareLayout() {
        adjustChartHeight();
    }

    /**
     * Public pass-throughs to inherited ChartFragment operations.
     */
    public void hideBottomPanel() {
        hidePankou();
    }

    public void refreshLabels() {
        updateIndicatorLabel();
    }
}
