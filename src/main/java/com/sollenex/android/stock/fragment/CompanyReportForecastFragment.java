/*
 * Shows a paged, sortable table of company earnings forecast notices, with three dropdown filters
 * (market, forecast type, report period) and a bar list counting notices per forecast type. Every
 * filter pick, sortable header click and load-more goes through loadData, which sends the current
 * exchange, reportDate, reportType, sortField, sortOrder and page to the API. handleData then
 * rebuilds the period choices from the response stats, replaces or appends table rows, and
 * refreshes the count bars. The filter fields are shared state read by the popups, the request and
 * the count adapter. initData runs in onCreate so the lists and table adapter exist before
 * initViews wires them to views.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.ReportTableAdapter;
import com.sollenex.android.stock.model.CompanyReportBean;
import com.sollenex.android.stock.model.CompanyReportDetailBean;
import com.sollenex.android.stock.view.TextListPopup;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.Stock;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CompanyReportForecastFragment extends BaseFragment {

    private TextView exchangeText;
    private TextView typeText;
    private TextView dateText;
    private RecyclerView countList;
    private CountAdapter countAdapter;

    //点击头部的时候需要
    private final String defaultSortField = "report_date";
    /**
     * API name of the sorted column; sortEntries maps it to a column index 1–4, so the default
     * report_date is column 1.
     */
    private String sortField = defaultSortField;
    private final String defaultSortOrder = "desc";
    /**
     * Either "desc" or "asc"; flipped or reset by sendPageEvent before each header-driven reload.
     */
    private String sortOrder = defaultSortOrder;

    private RefreshableScrollTable scrollTable;
    private SmartRefreshLayout refreshLayout;
    private ReportTableAdapter tableAdapter;
    private List<CompanyReportDetailBean> reportList;

    /**
     * One-based page number: page 1 replaces the rows, later pages append, and a failed load rolls
     * it back by one.
     */
    private int page = 1;
    private final int pageSize = 60;

    /**
     * Exchange key sent to the API; "sh_sz" is the first entry and counts as the unfiltered
     * default when styling the filter label.
     */
    private String exchange = "sh_sz";
    /**
     * 0 means all types; values 1–4 match the typeEntries keys and, through toIndex, the indices
     * of counts and countTitles.
     */
    private int reportType = 0;

    private List<Map.Entry<String, String>> exchangeEntries;
    private List<Map.Entry<Integer, String>> typeEntries;
    /**
     * Unlike the other two filter lists, the key here is the display name and the value is what is
     * sent as reportDate; it stays empty until a response carries stats.
     */
    private List<Map.Entry<String, String>> dateEntries;
    /**
     * Maps a table column index to the API field used for sorting it.
     */
    private List<Map.Entry<Integer, String>> sortEntries;
    /**
     * Space from just below the filter bar to the screen bottom, measured after layout in
     * initViews and passed to every popup.
     */
    private int popupHeight;

    /**
     * Empty means no period filter; the date label then uses the unhighlighted style.
     */
    private String reportDate = "";

    private CompanyReportBean.Count count;
    private final String[] countTitles = {"业绩上升", "业绩下降", "预计扭亏", "业绩预亏"};
    /**
     * Indexed by forecast type minus one, in the same order as countTitles.
     */
    private final int[] counts = new int[4];
    /**
     * Largest value in counts; a count equal to it gets a full-width bar.
     */
    private int maxCount;

    public static CompanyReportForecastFragment newInstance() {
        return new CompanyReportForecastFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_report_forecast, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadData();
    }

    private void initData() {
        dateEntries = new ArrayList<>();

        exchangeEntries = new ArrayList<>();
        exchangeEntries.add(new AbstractMap.SimpleEntry<>("sh_sz", "全部"));
        exchangeEntries.add(new AbstractMap.SimpleEntry<>("sha", "沪市A股"));
        exchangeEntries.add(new AbstractMap.SimpleEntry<>("sza", "深市A股"));
        exchangeEntries.add(new AbstractMap.SimpleEntry<>("zxb", "中小板"));
        exchangeEntries.add(new AbstractMap.SimpleEntry<>("cyb", "创业板"));

        typeEntries = new ArrayList<>();
        typeEntries.add(new AbstractMap.SimpleEntry<>(0, "全部"));
        typeEntries.add(new AbstractMap.SimpleEntry<>(1, "业绩上升"));
        typeEntries.add(new AbstractMap.SimpleEntry<>(2, "业绩下降"));
        typeEntries.add(new AbstractMap.SimpleEntry<>(3, "预计扭亏"));
        typeEntries.add(new AbstractMap.SimpleEntry<>(4, "业绩预亏"));

        sortEntries = new ArrayList<>();
        sortEntries.add(new AbstractMap.SimpleEntry<>(1, "report_date"));
        sortEntries.add(new AbstractMap.SimpleEntry<>(2, "report_type"));
        sortEntries.add(new AbstractMap.SimpleEntry<>(3, "net_profit"));
        sortEntries.add(new AbstractMap.SimpleEntry<>(4, "net_profit_chg_ratio_fore"));

        reportList = new ArrayList<>();
        // Starts with column 1 (report_date) and "desc" so the header arrows match the first
        // request.
        tableAdapter = new ReportTableAdapter(reportList, getSortColumnIndex(), sortOrder);
    }

    private void initViews() {
        exchangeText = (TextView) findViewByIdSafe(R.id.filter_exchange_text);
        typeText = (TextView) findViewByIdSafe(R.id.filter_type_text);
        dateText = (TextView) findViewByIdSafe(R.id.filter_date_text);

        countList = (RecyclerView) findViewByIdSafe(R.id.progress_bar_list);
        countAdapter = new CountAdapter();
        countList.setAdapter(countAdapter);
        countList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        scrollTable = getView().findViewById(R.id.scroll_table);
        scrollTable.setTableAdapter((tableAdapter));
        setupDivider();
        scrollTable.setHeaderClickListener(headerClickListener);
        scrollTable.setRowClickListener(rowClickListener);
        refreshLayout = scrollTable.getSmartRefreshLayout();
        // Pull-to-refresh is off; only the load-more gesture at the bottom fires refreshListener.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);

        exchangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExchangeFilter();
            }
        });
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeFilter();
            }
        });
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateFilter();
            }
        });

        // Posted so the label has been laid out before it is measured; location[1] is its top on
        // screen. Example: screen height 1920, top 300, height 120 gives 1920 - 300 - 120 - 1 =
        // 1499, the extra pixel matching the 1-pixel y offset used in showAsDropDown.
        final int[] location = new int[2];
        exchangeText.post(new Runnable() {
            @Override
            public void run() {
                exchangeText.getLocationOnScreen(location);
                popupHeight = DisplayUtils.getScreenHeight(getContext()) - location[1] - exchangeText.getHeight() - 1;
            }
        });
    }

    /**
     * Builds the popup labels in entry order and checks the entry whose key equals exchange,
     * falling back to index 0 if none matches.
     */
    private void showExchangeFilter() {
        List<String> entries = new ArrayList<>();
        int checkedIndex = 0;
        for (int i = 0; i < exchangeEntries.size(); i++) {
            entries.add(exchangeEntries.get(i).getValue());
            if (exchangeEntries.get(i).getKey().equals(exchange)) {
                checkedIndex = i;
            }
        }
        final TextListPopup popup = new TextListPopup(getContext(), entries, checkedIndex, popupHeight);
        popup.setItemSelectListener(new TextListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String text) {
                selectExchange(position);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // After the popup closes the label is highlighted only when a non-default market
                // is selected.
                updateFilterStyle(exchangeText, exchange.equals("sh_sz"), true);
            }
        });
        popup.showAsDropDown(exchangeText, 0, 1, Gravity.BOTTOM);
        // While the popup is open the label always shows the highlighted up arrow.
        updateFilterStyle(exchangeText, exchange.equals("sh_sz"), false);
    }


    private void showTypeFilter() {
        List<String> entries = new ArrayList<>();
        int checkedIndex = 0;
        for (int i = 0; i < typeEntries.size(); i++) {
            entries.add(typeEntries.get(i).getValue());
            // Integer key compared to the int reportType through autoboxing.
            if (typeEntries.get(i).getKey().equals(reportType)) {
                checkedIndex = i;
            }
        }
        final TextListPopup popup = new TextListPopup(getContext(), entries, checkedIndex, popupHeight);
        popup.setItemSelectListener(new TextListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String text) {
                selectType(position);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateFilterStyle(typeText, reportType == 0, true);
            }
        });
        popup.showAsDropDown(typeText, 0, 1, Gravity.BOTTOM);
        updateFilterStyle(typeText, reportType == 0, false);
    }

    /**
     * Shows names (keys) but matches the checked item by value against reportDate; with no stats
     * loaded yet the popup has no items.
     */
    private void showDateFilter() {
        List<String> entries = new ArrayList<>();
        int checkedIndex = 0;
        for (int i = 0; i < dateEntries.size(); i++) {
            entries.add(dateEntries.get(i).getKey());
            if (dateEntries.get(i).getValue().equals(reportDate)) {
                checkedIndex = i;
            }
        }
        final TextListPopup popup = new TextListPopup(getContext(), entries, checkedIndex, popupHeight);
        popup.setItemSelectListener(new TextListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String text) {
                selectDate(position);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateFilterStyle(dateText, TextUtils.isEmpty(reportDate), true);
            }
        });
        popup.showAsDropDown(dateText, 0, 1, Gravity.BOTTOM);
        updateFilterStyle(dateText, TextUtils.isEmpty(reportDate), false);
    }

    /**
     * Position 0 ("全部") restores the placeholder label "市场" rather than showing the entry text;
     * any pick reloads from page 1.
     */
    private void selectExchange(int position) {
        exchange = exchangeEntries.get(position).getKey();
        if (position == 0) {
            exchangeText.setText("市场");
        } else {
            exchangeText.setText(exchangeEntries.get(position).getValue());
        }
        reload();
    }

    private void selectType(int position) {
        reportType = typeEntries.get(position).getKey();
        if (position == 0) {
            // Same placeholder rule as the market filter, with "预告类型" for the all-types entry.
            typeText.setText("预告类型");
        } else {
            typeText.setText(typeEntries.get(position).getValue());
        }
        reload();
    }

    /**
     * Period choices have no placeholder: the chosen name always becomes the label.
     */
    private void selectDate(int position) {
        reportDate = dateEntries.get(position).getValue();
        dateText.setText(dateEntries.get(position).getKey());
        reload();
    }

    /**
     * Three states: popup open (highlight, up arrow), closed with a non-default choice (highlight,
     * down arrow), closed on the default (normal text colour, plain down arrow).
     */
    private void updateFilterStyle(TextView textView, boolean defaultChecked, boolean checked) {
        if (!checked) {
            //弹出列表状态
            textView.setTextColor(getResources().getColor(R.color.blu_level3));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_highlight_new, 0);
        } else if (!defaultChecked) {
            //收起列表状态,选中
            textView.setTextColor(getResources().getColor(R.color.blu_level3));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_highlight_new, 0);
        } else {
            //收起列表状态,未选中
            textView.setTextColor(DisplayUtils.getAttrColor(R.attr.attr_text_level1_color, getActivity()));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_new, 0);
        }
    }


    /**
     * 添加分割线
     */
    private void setupDivider() {
        // A 1-pixel tall rectangle in the toolbar line colour, inset 48 pixels from the left so
        // dividers start past the row's leading edge.
        ShapeDrawable dr = new ShapeDrawable(new RectShape());
        dr.setIntrinsicHeight(1);
        dr.getPaint().setColor(DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, getContext()));
        InsetDrawable insetDrawable = new InsetDrawable(dr, 48, 0, 0, 0);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        decoration.setDrawable(insetDrawable);
        scrollTable.addItemDecoration(decoration);
    }


    /**
     * Returns to the top and page 1 so handleList clears the old rows when the new response
     * arrives.
     */
    private void reload() {
        scrollTable.scrollToPosition(0);
        page = 1;
        loadData();
    }

    /**
     * The request always uses the fixed category "notice". On success the rows and counts are
     * updated before the empty view and refresh indicator are settled, since both read the new
     * state.
     */
    private void loadData() {
        ApiManager.getHttpClient().getCompanyReport("notice", exchange, reportDate, reportType, sortField, sortOrder,
                page, pageSize, new HttpCallback<CompanyReportBean>() {
                    @Override
                    public void onResponse(CompanyReportBean data) {
                        handleData(data);
                        updateEmptyState();
                        finishRefresh();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                        updateEmptyState();
                        finishRefresh();
                        // Undoes the increment from onLoadMore so the next load-more asks for the
                        // same page again: page 3 fails, page becomes 2, the next load-more
                        // requests 3.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    private void handleData(CompanyReportBean data) {
        // A null body leaves rows, counts and period choices as they were.
        if (data == null) {
            return;
        }
        //处理日期过滤
        handleStats(data.getStats());
        //处理列表
        handleList(data.getList());
        //处理统计
        handleCount(data.getReport());
    }

    /**
     * Replaces the period choices only when stats are non-empty; each stat supplies a "name" label
     * and a "value" for reportDate.
     */
    private void handleStats(List<Map<String, String>> stats) {
        if (stats == null || stats.isEmpty()) {
            return;
        }
        dateEntries.clear();
        for (Map<String, String> stat : stats) {
            dateEntries.add(new AbstractMap.SimpleEntry<>(stat.get("name"), stat.get("value")));
        }

        // When the date label reads "年报", picks the first period, which relabels it, sets
        // reportDate and triggers another reload, then marks the label as selected.
        if ("年报".equals(dateText.getText()) && !dateEntries.isEmpty()) {
            selectDate(0);
            updateFilterStyle(dateText, false, true);
        }
    }

    /**
     * A null count leaves the previous bars in place; otherwise up, down, downToUp and other fill
     * indices 0–3.
     */
    private void handleCount(CompanyReportBean.Count count) {
        if (count == null) {
            return;
        }
        this.count = count;
        counts[toIndex(1)] = this.count.up;
        counts[toIndex(2)] = this.count.down;
        counts[toIndex(3)] = this.count.downToUp;
        counts[toIndex(4)] = this.count.other;

        // Recomputed from scratch on each response, e.g. counts {12, 30, 5, 0} give maxCount 30.
        maxCount = 0;
        for (int i : counts) {
            if (i > maxCount) {
                maxCount = i;
            }
        }
        countAdapter.notifyDataSetChanged();
    }

    private void handleList(List<CompanyReportDetailBean> list) {
        if (list == null) {
            return;
        }

        // A fresh first page re-enables load-more, which an earlier empty page may have turned
        // off.
        if (page == 1) {
            refreshLayout.setNoMoreData(false);
            refreshLayout.setEnableLoadMore(true);
            reportList.clear();
        }

        // An empty page on any page number ends paging; on page 1 it also leaves the table empty,
        // so updateEmptyState shows the empty view.
        if (list.isEmpty()) {
            refreshLayout.setNoMoreData(true);
            refreshLayout.setEnableLoadMore(false);
        } else {
            reportList.addAll(list);
        }

        scrollTable.notifyDataChanged();
    }

    private void updateEmptyState() {
        scrollTable.setEmptyVisible(reportList.isEmpty());
    }

    /**
     * Ends whichever indicator matches the request: refresh for page 1, load-more otherwise.
     */
    private void finishRefresh() {
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }


    ScrollableTable.HeaderClickListener headerClickListener = new ScrollableTable.HeaderClickListener() {
        @Override
        public void onClick(int column, View view) {
            // The adapter's inactive column is not sortable, so its clicks are ignored.
            if (column == tableAdapter.getInactiveColumn()) {
                return;
            }
            // Must run before setSortColumn because it compares the clicked column with the
            // current sort field to decide whether to flip the order.
            sendPageEvent(column);
            setSortColumn(column);
            reload();
            // Updates the header arrows right away instead of waiting for the response.
            tableAdapter.updateSort(getSortColumnIndex(), sortOrder);
            scrollTable.refreshHeader();
        }
    };

    /**
     * Picks and returns the next order: clicking the current sort column flips desc and asc (any
     * other value becomes desc), while a different column starts at desc. Example: sorted on
     * column 1 desc, clicking 1 gives asc; clicking 3 gives desc.
     */
    public String sendPageEvent(int column) {
        if (getSortColumnIndex() == column) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = "desc";
            }
        } else {
            sortOrder = "desc";
        }
        return sortOrder;
    }

    /**
     * Reverse lookup of sortField in sortEntries, with column 1 as the fallback when it is not
     * found.
     */
    private int getSortColumnIndex() {
        for (Map.Entry<Integer, String> sortEntry : sortEntries) {
            if (sortEntry.getValue().equals(sortField)) {
                return sortEntry.getKey();
            }
        }
        return 1;
    }


    /**
     * An index missing from sortEntries leaves sortField unchanged; the Integer key is unboxed for
     * the comparison.
     */
    private void setSortColumn(int columnIndex) {
        for (Map.Entry<Integer, String> sortEntry : sortEntries) {
            if (sortEntry.getKey() == columnIndex) {
                sortField = sortEntry.getValue();
                break;
            }
        }
    }

    ScrollableTable.RowClickListener rowClickListener = new ScrollableTable.RowClickListener() {
        @Override
        public void onClick(int row) {
            // Passes every loaded row as a stock list with the clicked row as the start, so the
            // opened screen covers all loaded symbols, not just one.
            List<Stock> stocks = new ArrayList<>();
            for (CompanyReportDetailBean bean : reportList) {
                stocks.add(new Stock(bean.getSymbol()));
            }
            Intent intent = IntentHelper.buildStockListIntentWithFlag(getContext(), stocks, row, true);
            startActivity(intent);

            TrackEvent event = new TrackEvent(2806, 2);
            event.addProperty("tab", "业绩预告");
            // The symbol property is added only when the row index falls within the loaded rows.
            if (reportList != null && reportList.size() > row) {
                event.addProperty("symbol", reportList.get(row).getSymbol());
            }
            EventTracker.track(event);
        }
    };

    private com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLoader) {
            // Increments before requesting; loadData's error path decrements it again if the
            // request fails.
            page++;
            loadData();
        }

        @Override
        public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLoader) {
            reload();
        }
    };

    /**
     * Lists forecast-type counts: four rows when all types are shown, otherwise one row for the
     * selected type.
     */
    private class CountAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCountHolder((CountViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCountHolder(parent, viewType);
        }

        @NonNull
        public CountViewHolder createCountHolder(@NonNull ViewGroup parent, int viewType) {
            CountViewHolder holder = new CountViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.company_report_forecast_count_item, parent, false));
            return holder;
        }

        public void bindCountHolder(@NonNull CountViewHolder holder, int position) {
            holder.bind(position);
        }


        @Override
        public int getItemCount() {
            // Reads the fragment's reportType; the row count only changes on screen when
            // handleCount calls notifyDataSetChanged.
            if (reportType == 0) {
                return 4;
            }
            return 1;
        }

        class CountViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView numView;
            private View barView;
            private int barMaxWidth;

            public CountViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.count_item_title);
                numView = itemView.findViewById(R.id.count_item_num);
                barView = itemView.findViewById(R.id.count_item_progress);
            }

            /**
             * Screen width minus 52dp of fixed spacing, the measured widths of the title and
             * number text, and 1dp more. It measures the current text, so it must run after both
             * labels are set.
             */
            private void computeBarMaxWidth() {
                barMaxWidth = DisplayUtils.getScreenWidth(getContext())
                        - (int) DisplayUtils.dp2px(48 + 4)
                        - (int) titleView.getPaint().measureText(titleView.getText().toString())
                        - (int) numView.getPaint().measureText(numView.getText().toString())
                        - (int) DisplayUtils.dp2px(1);
            }

            /**
             * With four rows the position picks the type; with one row the selected type does,
             * e.g. reportType 2 gives index 1, "业绩下降".
             */
            public void bind(int position) {
                String title;
                if (getItemCount() > 1) {
                    title = countTitles[position];
                } else {
                    title = countTitles[toIndex(reportType)];
                }

                //bar
                if (title.equals(countTitles[0])) {
                    setBarColor(barView, R.color.red);
                } else if (title.equals(countTitles[1])) {
                    setBarColor(barView, R.color.grn);
                } else if (title.equals(countTitles[2])) {
                    setBarColor(barView, R.color.colorFFB834);
                } else if (title.equals(countTitles[3])) {
                    setBarColor(barView, R.color.blu_level3);
                }

                if (getItemCount() > 1) {
                    titleView.setText(countTitles[position]);
                    numView.setText(String.valueOf(counts[position]));
                } else {
                    titleView.setText(countTitles[toIndex(reportType)]);
                    numView.setText(String.valueOf(counts[toIndex(reportType)]));
                }

                computeBarMaxWidth();
                updateBar(position);
            }

            /**
             * Width is proportional to the largest count: barMaxWidth 600, count 15, maxCount 30
             * gives 300. A zero count hides the bar. In single-row mode maxCount still covers all
             * four types, so the bar shows that type relative to the largest one.
             */
            private void updateBar(int position) {
                if (getItemCount() > 1) {
                    if (counts[position] == 0) {
                        barView.setVisibility(View.GONE);
                    } else {
                        if (maxCount != 0) {
                            barView.setVisibility(View.VISIBLE);
                            barView.getLayoutParams().width = barMaxWidth * counts[position] / maxCount;
                        }
                    }
                } else {
                    if (counts[toIndex(reportType)] == 0) {
                        barView.setVisibility(View.GONE);
                    } else {
                        if (maxCount != 0) {
                            barView.setVisibility(View.VISIBLE);
                            barView.getLayoutParams().width = barMaxWidth * counts[toIndex(reportType)] / maxCount;
                        }
                    }
                }
            }

            private void setBarColor(View view, int colorRes) {
                view.setBackgroundColor(getContext().getResources().getColor(colorRes));
            }

        }

    }

    /**
     * Maps types 1–4 to indices 0–3; it is only called with nonzero types, since the single-row
     * path runs only when reportType is not 0.
     */
    private int toIndex(int type) {
        return type - 1;
    }
}
