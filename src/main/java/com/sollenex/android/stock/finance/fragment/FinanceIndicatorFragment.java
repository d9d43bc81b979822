/*
 * Shows financial indicators as a chart, up to three legend slots and a table, falls back to an
 * empty-data view when nothing usable arrives, and offers a popup for choosing a reporting-period
 * filter. onViewCreated binds the views, computes the table column width, builds the table adapter
 * and wires the filter button. A caller then pushes data through showFinanceData, which keeps the
 * bean's lists in fields and feeds them to the chart, legends and table model. Picking a popup
 * item only updates the label and selectedFilterIndex, and notifies the listener set through
 * setOnFilterChangeListener; the fragment never reloads data itself.
 */
package com.sollenex.android.stock.finance.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.adapter.StockTableAdapter;
import com.sollenex.android.stock.finance.bean.FinanceChartData;
import com.sollenex.android.stock.view.FinanceChartView;
import com.sollenex.android.stock.view.tableview.TableView;
import com.sollenex.android.stock.view.tableview.uidata.TableViewModel;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FinanceIndicatorFragment extends BaseFragment {

    private FinanceChartView chartView;

    private ImageView legendOneImage;
    private TextView legendOneText;
    private ImageView legendTwoImage;
    private TextView legendTwoText;
    private ImageView legendThreeImage;
    private TextView legendThreeText;

    private TableView tableView;

    private View emptyView;
    private View emptyDataLayout;
    private TextView emptyDataDesc;

    private LinearLayout filterLayout;
    private PopupWindow filterPopup;
    private TextView filterText;
    private ImageView filterArrow;
    private OnFilterChangeListener filterListener;

    /**
     * The array index is both the popup row position and the index handed to the listener, so
     * reordering entries changes what callers receive for a given index.
     */
    private FinanceFilter[] filters = new FinanceFilter[]{
            FinanceFilter.Q_All,
            FinanceFilter.Q_YEAR,
            FinanceFilter.Q_MIDDLE,
            FinanceFilter.Q_ONE,
            FinanceFilter.Q_TWO
    };
    /**
     * Starts at 1 so that filters[1] is checked in the popup, matching the label that
     * onViewCreated sets from the same literal index.
     */
    private int selectedFilterIndex = 1;

    private int screenWidth;
    /**
     * Computed in initDimensions and read once by initTableView.
     */
    private int columnWidth;
    private int toolbarHeight;
    /**
     * Parallel to legendTexts by index; the values are used as image resource ids for the legend
     * icons and as icon ids for the table.
     */
    private List<Integer> legendColors = new ArrayList<>();
    private List<List<SpannableString>> tableTexts = new ArrayList<>();
    private List<String> rowLabels = new ArrayList<>();
    /**
     * Only the size of the first series is checked, to decide whether there is anything to draw.
     */
    private List<List<Float>> chartValues = new ArrayList<>();
    private List<String> legendTexts = new ArrayList<>();

    private TableViewModel tableViewModel;
    private StockTableAdapter tableAdapter;


    public static FinanceIndicatorFragment newInstance() {
        return new FinanceIndicatorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_finance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chartView = view.findViewById(R.id.hs_finance_combined_chart);
        legendOneImage = view.findViewById(R.id.legend_one_image);
        legendOneText = view.findViewById(R.id.legend_one_text);
        legendTwoImage = view.findViewById(R.id.legend_two_image);
        legendTwoText = view.findViewById(R.id.legend_two_text);
        legendThreeImage = view.findViewById(R.id.legend_three_image);
        legendThreeText = view.findViewById(R.id.legend_three_text);
        tableView = view.findViewById(R.id.hs_finance_table_view);

        filterLayout = view.findViewById(R.id.hs_finance_select_layout);
        filterText = view.findViewById(R.id.hs_finance_select_text_view);
        filterArrow = view.findViewById(R.id.hs_finance_select_image_view);

        emptyView = findViewByIdSafe(R.id.empty_view_for_all);
        emptyDataLayout = emptyView.findViewById(R.id.empty_data_ll);
        emptyDataDesc = emptyView.findViewById(R.id.empty_data_desc);


        // initDimensions has to run first, because initTableView passes columnWidth to the
        // adapter, which would otherwise still be 0.
        initDimensions();
        initTableView();

        // Uses the same index as the initial selectedFilterIndex, so the label and the checked row
        // in the popup agree.
        FinanceFilter financeFilter = filters[1];
        filterText.setText(financeFilter.str);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterMenu();
            }
        });
    }

    private void showChartData(FinanceChartData chartBean) {
        chartView.setData(chartBean);
        updateLegends();
    }

    /**
     * Fills the three fixed legend slots from legendTexts and legendColors by position. Names past
     * the third are ignored, and legendColors needs at least as many entries as legendTexts. With
     * an empty legendTexts nothing is touched, so the previous legend text stays on screen.
     */
    private void updateLegends() {
        for (int i = 0; i < legendTexts.size(); i++) {
            switch (i) {
                case 0:
                    legendOneText.setText(legendTexts.get(i));
                    legendOneImage.setImageResource(legendColors.get(i));
                    break;
                case 1:
                    legendTwoText.setText(legendTexts.get(i));
                    legendTwoImage.setImageResource(legendColors.get(i));
                    break;
                case 2:
                    legendThreeText.setText(legendTexts.get(i));
                    legendThreeImage.setImageResource(legendColors.get(i));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * With a null bean the legends are redrawn from whatever lists are already stored (for example
     * those set via setLegend) and the empty view is shown. Otherwise every stored list is
     * replaced first, so even a bean judged empty leaves its legend data behind for updateLegends.
     */
    public void showFinanceData(FinanceChartData chartBean) {
        if(chartBean == null){
            updateLegends();
            showEmptyView();
            return;
        }
        showContent();
        chartValues = chartBean.getBarValues();
        legendColors = chartBean.getLegendIcons();
        tableTexts = chartBean.getTableCells();
        rowLabels = chartBean.getTabTitles();
        legendTexts = chartBean.getIndicatorNames();
        // Emptiness is judged only by the size of the first bar series.
        if(chartValues.get(0).size() <= 0){
            updateLegends();
            showEmptyView();
            return;
        }
        showContent();
        showChartData(chartBean);
        // The model must be filled before setData, because setData reads its rows, cells and icons
        // back from the model.
        updateTableModel();
        tableAdapter.setData(tableViewModel.getRowTitles(), tableViewModel.getCellTexts(), tableViewModel.getIconIds());
        tableAdapter.refresh();
    }

    private void showContent() {
        chartView.setVisibility(View.VISIBLE);
        tableView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        emptyDataLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the chart and table and shows the shared empty layout with a fixed no-data message.
     */
    private void showEmptyView() {
        chartView.setVisibility(View.GONE);
        tableView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyDataLayout.setVisibility(View.VISIBLE);
        emptyDataDesc.setText("暂无数据");
    }

    /**
     * Builds the model and adapter once per view, with a fixed header and the column width taken
     * from initDimensions.
     */
    private void initTableView() {
        tableViewModel = new TableViewModel(getContext());
        tableAdapter = new StockTableAdapter(getContext(), tableViewModel);
        tableAdapter.setFixedHeader(true);
        tableView.setAdapter(tableAdapter);
        tableAdapter.setColumnWidth(columnWidth);
    }

    /**
     * The legend icon ids double as the table's row icons, so the icon order follows the legend
     * order.
     */
    private void updateTableModel() {
        tableViewModel.setIconIds(legendColors);
        tableViewModel.setCellTexts(tableTexts);
        tableViewModel.setRowTitles(rowLabels);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Five columns share the screen width minus a 35dp strip, using integer division. Example: a
     * 1080px screen at density 3 gives 35dp = 105px, so (1080 - 105) / 5 = 195px.
     */
    private void initDimensions() {
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        toolbarHeight = (int) DisplayUtils.dpToPx(getContext(), 35f);
        columnWidth = (screenWidth - toolbarHeight) / 5;
    }

    /**
     * Builds a new popup on every call, with one checkable row per filter and the current
     * selection checked. The popup opens below the filter arrow when the estimated height fits
     * under it, and above it otherwise.
     */
    private void showFilterMenu() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.menu_finance_indicator_list, null, false);
        ViewGroup container = contentView.findViewById(R.id.finance_filter_container);
        ImageView imageViewUp = contentView.findViewById(R.id.iv_up);
        ImageView imageViewDown = contentView.findViewById(R.id.iv_down);
        for (int i = 0; i < filters.length; i++) {
            final ViewGroup item = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_finance_indicator, contentView, false);
            // The row's position is stored as its tag and read back in the click handler to find
            // the chosen filter.
            item.setTag(i);
            CheckedTextView checkedTextView = item.findViewById(R.id.tv_finance_indicator);
            checkedTextView.setText(filters[i].str);
            checkedTextView.setChecked(i == selectedFilterIndex);
            // The divider is hidden on the final row only.
            if (i == (filters.length - 1)) {
                item.findViewById(R.id.line).setVisibility(View.GONE);
            }
            container.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterPopup != null) {
                        filterPopup.dismiss();
                    }
                    int index = (int) v.getTag();
                    selectedFilterIndex = index;
                    FinanceFilter finance = filters[selectedFilterIndex];
                    filterText.setText(finance.str);
                    // Tracking and the callback both happen only when a listener is set; otherwise
                    // only the label changes.
                    if (filterListener != null) {
                        TrackEvent trackEvent = new TrackEvent(1600, 96);
                        trackEvent.addProperty("report", finance.str);
                        EventTracker.track(trackEvent);
                        filterListener.onFilterSelected(finance, selectedFilterIndex);
                    }

                }
            });
        }

        filterPopup = new PopupWindowWithMask(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background, so only the inflated content is visible.
        filterPopup.setBackgroundDrawable(new ColorDrawable(0));

        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(false);
        // Touches are never intercepted, so they reach the popup's content
        filterPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Estimated popup height of 44dp per row plus 9dp. Example at density 3 with five filters:
        // 132 * 5 + 27 = 687px.
        int height = DensityUtil.dip2px(getActivity(), 44f) * filters.length + (int) DisplayUtils.dpToPixels(9f);
        int[] locations = DensityUtil.getLocationOnScreen(filterArrow);
        ViewGroup parent = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View rootView = parent.getChildAt(0);
        int xOffset = DensityUtil.dip2px(getActivity(), 15f);
        int yOffset = DensityUtil.dip2px(getActivity(), 15f);

        // Compares the space from the arrow's top edge down to the screen bottom with the
        // estimated popup height.
        if (DisplayUtils.getScreenHeight(getContext()) - locations[1] > height) {
            imageViewUp.setVisibility(View.VISIBLE);
            imageViewDown.setVisibility(View.GONE);
            //向下弹出
            filterPopup.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset + locations[1]);
        } else {
            imageViewUp.setVisibility(View.GONE);
            imageViewDown.setVisibility(View.VISIBLE);
            //向上弹出
            filterPopup.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, xOffset, locations[1] - height - yOffset);
        }


    }

    /**
     * Stores the given lists directly, without redrawing; they take effect on the next
     * updateLegends, for example after a null showFinanceData.
     */
    public void setLegend(ArrayList<String> indicatorNames, ArrayList<Integer> legendImages){
        this.legendTexts = indicatorNames;
        this.legendColors = legendImages;
    }


    public void setOnFilterChangeListener(OnFilterChangeListener filterChangeListener) {
        this.filterListener = filterChangeListener;
    }

    /**
     * Receives the chosen filter together with its index in the filters array.
     */
    public interface OnFilterChangeListener {
        void onFilterSelected(FinanceFilter data, int index);
    }

}
