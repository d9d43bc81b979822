/*
 * Builds the research-report tab of a stock detail page: a RecyclerView whose header holds a
 * rating table and an earnings-forecast table above a list of reports. onFirstShown fires three
 * independent requests for the quote's symbol. Each success with a non-empty list fills and
 * reveals its own section and increments loadedCount. Every success or error then calls
 * onRequestFinished, which counts pendingRequests down and, at zero, reveals the list and decides
 * whether the empty view shows. colorMap is filled once in loadData and passed to the list
 * adapter, and the rating table's colour lookup reads the same map.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonLinearLayoutManager;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockReportListAdapter;
import com.sollenex.android.stock.model.StockReport;
import com.sollenex.android.stock.model.StockReportEarning;
import com.sollenex.android.stock.model.StockReportRate;
import com.sollenex.android.stock.stockdetail.StockDetailPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.view.SNBTextTableView;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockReportFragment extends StockDetailPage {
    private RecyclerView reportList;
    private View emptyView;
    private StockReportListAdapter reportAdapter;
    /**
     * Number of sections that received a non-empty list; zero after all requests means the empty
     * view is shown.
     */
    private int loadedCount = 0;
    /**
     * Maps a rating text to a colour; the same map instance goes to StockReportListAdapter and to
     * RateTableAdapter.getCellTextColor.
     */
    private Map<String, Integer> colorMap = new HashMap<>();
    private View rateWrapper;
    private View earningWrapper;
    private ViewGroup header;
    private SNBTextTableView rateTable;
    private SNBTextTableView earningTable;
    private View titleView;
    /**
     * Requests still outstanding, set to 3 by loadAllData and decremented once per request
     * outcome.
     */
    private int pendingRequests;

    /**
     * Supplies a five-column table to SNBTextTableView. Row 0 is the fixed header, and row r (r ≥
     * 1) shows earnings[r-1]. Text colours come from theme attributes of the fragment's activity
     * when the adapter is built.
     */
    private class EarningTableAdapter extends SNBTextTableView.TableAdapter {
        private List<StockReportEarning> earnings;
        private int headerTextSize = ((int) DisplayUtils.dpToPx(13.0f));
        private String[] headers = new String[]{"年份", "每股收益", "净资产收益率", "市净率", "市盈率"};
        private int primaryTextColor = ResourceUtils.getAttrColor(R.attr.attr_text_level1_color, StockReportFragment.this.getActivity());
        private int rowHeight;
        private int secondaryTextColor = ResourceUtils.getAttrColor(R.attr.attr_text_level2_color, StockReportFragment.this.getActivity());
        private int textSize = ((int) DisplayUtils.dpToPx(15.0f));
        private float totalWidth = 363.0f;
        /**
         * Each column's weight is its width divided by totalWidth; for example, column 2 gets
         * 108/363 ≈ 0.30 of the row.
         */
        private float[] widths = new float[]{50.0f, 85.0f, 108.0f, 64.0f, 65.0f};

        public EarningTableAdapter(List<StockReportEarning> datas) {
            super();
            this.earnings = datas;
            this.rowHeight = (int) DisplayUtils.dpToPx(40.0f);
        }

        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public int getRowCount() {
            // A null list yields no rows, not even the header; a list of 3 yields 4 rows.
            if (this.earnings == null) {
                return 0;
            }
            return this.earnings.size() + 1;
        }

        @Override
        public int getRowHeight(int rowPosition) {
            return this.rowHeight;
        }

        @Override
        public float getColumnWeight(int row, int column) {
            return this.widths[column] / this.totalWidth;
        }

        @Override
        public String getCellText(int row, int column) {
            String result = null;
            if (row == 0) {
                return this.headers[column];
            }
            // Shifts by one because row 0 is the header.
            StockReportEarning earning = this.earnings.get(row - 1);
            switch (column) {
                case 0:
                    result = earning.getForecastYear();
                    break;
                case 1:
                    // Null values show "--"; others are formatted by NumberFormatUtil to two
                    // decimals.
                    result = earning.getEps() == null ? "--" : NumberFormatUtil.formatDecimal(earning.getEps().doubleValue(), 2);
                    break;
                case 2:
                    result = earning.getRoe() == null ? "--" : NumberFormatUtil.formatDecimal(earning.getRoe().doubleValue(), 2);
                    break;
                case 3:
                    result = earning.getPb() == null ? "--" : NumberFormatUtil.formatDecimal(earning.getPb().doubleValue(), 2);
                    break;
                case 4:
                    result = earning.getPe() == null ? "--" : NumberFormatUtil.formatDecimal(earning.getPe().doubleValue(), 2);
                    break;
            }
            // Catches a null forecast year and any column outside 0–4.
            if (result == null) {
                return "--";
            }
            return result;
        }

        @Override
        public int getCellTextSize(int row, int column) {
            if (row == 0) {
                return this.headerTextSize;
            }
            return this.textSize;
        }

        @Override
        public int getCellTextColor(int row, int column) {
            if (row == 0) {
                return this.primaryTextColor;
            }
            // The year column uses the secondary colour; every other cell, header included, uses
            // the primary one.
            if (column == 0) {
                return this.secondaryTextColor;
            }
            return this.primaryTextColor;
        }

        @Override
        public Paint.Align getColumnAlign(int columnPosition) {
            // The first column is left-aligned and all others are centred.
            if (columnPosition == 0) {
                return Paint.Align.LEFT;
            }
            return Paint.Align.CENTER;
        }

        @Override
        public boolean hasRowDivider(int row) {
            // Draws a divider only under the header row.
            return row == 0;
        }
    }

    /**
     * Supplies an eight-column rating table with the same header-plus-data row scheme. It colours
     * the composite-rating column from the fragment's colorMap.
     */
    private class RateTableAdapter extends SNBTextTableView.TableAdapter {
        private int headerTextSize = ((int) DisplayUtils.dpToPx(13.0f));
        private String[] headers = new String[]{"时间段", "综合评级", "买入", "增持", "中性", "减持", "卖出", "总家数"};
        private int primaryTextColor = ResourceUtils.getAttrColor(R.attr.attr_text_level1_color, StockReportFragment.this.getActivity());
        private List<StockReportRate> ratings;
        private int rowHeight;
        private int secondaryTextColor = ResourceUtils.getAttrColor(R.attr.attr_text_level2_color, StockReportFragment.this.getActivity());
        private int textSize = ((int) DisplayUtils.dpToPx(15.0f));
        private float totalWidth = 363.0f;
        /**
         * Weights follow the same width/363 rule; for example, each 38-wide count column gets
         * about 0.105.
         */
        private float[] widths = new float[]{55.0f, 64.0f, 38.0f, 38.0f, 38.0f, 38.0f, 38.0f, 51.0f};

        public RateTableAdapter(List<StockReportRate> datas) {
            super();
            this.ratings = datas;
            this.rowHeight = (int) DisplayUtils.dpToPx(40.0f);
        }

        @Override
        public int getColumnCount() {
            return 8;
        }

        @Override
        public int getRowCount() {
            if (this.ratings == null) {
                return 0;
            }
            return this.ratings.size() + 1;
        }

        @Override
        public int getRowHeight(int rowPosition) {
            return this.rowHeight;
        }

        @Override
        public float getColumnWeight(int row, int column) {
            return this.widths[column] / this.totalWidth;
        }

        @Override
        public String getCellText(int row, int column) {
            String result = null;
            if (row == 0) {
                return this.headers[column];
            }
            StockReportRate rate = this.ratings.get(row - 1);
            switch (column) {
                case 0:
                    // Column 0 shows the statistic month number followed by a fixed suffix.
                    result = rate.getStatisticMonth() + "月内";
                    break;
                case 1:
                    result = rate.getCompositeRating();
                    break;
                case 2:
                    // Each agency count column shows "--" when the count is null, and otherwise
                    // the number as text.
                    result = rate.getBuyAgencyNum() == null ? "--" : String.valueOf(rate.getBuyAgencyNum());
                    break;
                case 3:
                    result = rate.getIncreaseAgencyNum() == null ? "--" : String.valueOf(rate.getIncreaseAgencyNum());
                    break;
                case 4:
                    result = rate.getNeutralAgencyNum() == null ? "--" : String.valueOf(rate.getNeutralAgencyNum());
                    break;
                case 5:
                    result = rate.getReduceAgencyNum() == null ? "--" : String.valueOf(rate.getReduceAgencyNum());
                    break;
                case 6:
                    result = rate.getSellAgencyNum() == null ? "--" : String.valueOf(rate.getSellAgencyNum());
                    break;
                case 7:
                    result = rate.getRatingAgencyNum() == null ? "--" : String.valueOf(rate.getRatingAgencyNum());
                    break;
            }
            // Catches a null composite rating and any column outside 0–7.
            if (result == null) {
                return "--";
            }
            return result;
        }

        @Override
        public int getCellTextSize(int row, int column) {
            if (row == 0) {
                return this.headerTextSize;
            }
            return this.textSize;
        }

        @Override
        public int getCellTextColor(int row, int column) {
            if (row == 0) {
                return this.primaryTextColor;
            }
            if (column == 0) {
                return this.secondaryTextColor;
            }
            // Looks up the cell's own text in colorMap. A rating equal to one of the five plain
            // keys gets that key's colour; "--" or any unlisted text falls back to primary.
            if (column == 1) {
                Integer ratingColor = StockReportFragment.this.colorMap.get(getCellText(row, column));
                return ratingColor == null ? this.primaryTextColor : ratingColor;
            }
            return this.primaryTextColor;
        }

        @Override
        public Paint.Align getColumnAlign(int columnPosition) {
            if (columnPosition == 0) {
                return Paint.Align.LEFT;
            }
            return Paint.Align.CENTER;
        }

        @Override
        public boolean hasRowDivider(int row) {
            return row == 0;
        }
    }

    public static StockReportFragment newInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        StockReportFragment stockReportFragment = new StockReportFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", tabTitle.value);
        stockReportFragment.setArguments(args);
        return stockReportFragment;
    }

    @Override
    public void loadContent() {
        // Depends on reportList, which is assigned in loadData.
        this.reportList.scrollToPosition(0);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_report_tab_view;
    }

    @Override
    public void prepareData() {
    }

    @Override
    public void onFirstShown() {
        // Data is requested only here, on first display, not in prepareData.
        loadAllData();
    }

    @Override
    public void loadData() {
        // Fills colorMap before the list adapter receives it below.
        initColorMap();
        this.reportList = (RecyclerView) findView(R.id.stock_detail_report_tab_list_view);
        this.reportList.setLayoutManager(new CommonLinearLayoutManager(getContext()));
        // Inflated with reportList as parent only for layout params, not attached. addHeaderView
        // then places it at the top of the list, so the tables scroll with the reports.
        this.header = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_report_tab_view_header, this.reportList, false);
        this.rateTable = (SNBTextTableView) this.header.findViewById(R.id.reportRateView);
        this.earningTable = (SNBTextTableView) this.header.findViewById(R.id.reportEarnView);
        this.rateWrapper = this.header.findViewById(R.id.reportRateViewWrapper);
        this.earningWrapper = this.header.findViewById(R.id.reportEarnViewWrapper);
        this.emptyView = this.header.findViewById(R.id.empty_view_content_wrapper);
        this.titleView = this.header.findViewById(R.id.titleWrapper);
        this.reportAdapter = new StockReportListAdapter(getContext(), this.stockQuote, this.colorMap);
        this.reportAdapter.addHeaderView(this.header);
        this.reportAdapter.setHeaderAndEmpty(true);
        this.reportAdapter.setEmptyView(R.layout.empty_view, this.reportList);
        this.reportList.setAdapter(this.reportAdapter);
        // Both tables get the same 6 dp border and column padding.
        int padding = (int) DisplayUtils.dpToPx(6.0f);
        this.rateTable.setBorderPadding(padding);
        this.earningTable.setBorderPadding(padding);
        this.rateTable.setColumnPadding(padding);
        this.earningTable.setColumnPadding(padding);
        // Makes the provider link visible; tapping it routes through UrlRouter to an app URL built
        // from a fixed path.
        View provider = this.header.findViewById(R.id.report_provider);
        provider.setVisibility(View.VISIBLE);
        provider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.route(UrlBuilder.buildUrl("/5351390332"), StockReportFragment.this.getContext());
            }
        });
    }

    private void loadAllData() {
        // Set to 3 before any request starts, one per load call below. A different count from the
        // number of calls reveals the list too early or never.
        this.pendingRequests = 3;
        loadRates();
        loadEarnings();
        loadReports();
    }

    private void loadRates() {
        ApiManager.peekInstance().getHttpClient().getReportRates(this.stockQuote.symbol, new ClientCallback<ArrayList<StockReportRate>>(this) {
            @Override
            public void onResponse(ArrayList<StockReportRate> ratings) {
                // An empty list leaves the rate section hidden and does not count as loaded.
                if (ratings.size() > 0) {
                    StockReportFragment.this.rateTable.setAdapter(new RateTableAdapter(ratings));
                    StockReportFragment.this.rateWrapper.setVisibility(View.VISIBLE);
                    StockReportFragment.this.header.findViewById(R.id.reportRateViewDivider).setVisibility(View.VISIBLE);
                    StockReportFragment.this.loadedCount = StockReportFragment.this.loadedCount + 1;
                }
                // Called on every outcome, so the countdown always finishes.
                StockReportFragment.this.onRequestFinished();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // A failed request shows an error toast, leaves its section hidden and still
                // counts toward completion.
                ToastUtils.showError(e);
                StockReportFragment.this.onRequestFinished();
            }
        });
    }

    private void loadEarnings() {
        ApiManager.peekInstance().getHttpClient().getReportEarnings(this.stockQuote.symbol, new ClientCallback<ArrayList<StockReportEarning>>(this) {
            @Override
            public void onResponse(ArrayList<StockReportEarning> earnings) {
                // Same pattern for the earnings table: only a non-empty list reveals its wrapper
                // and divider and increments loadedCount.
                if (earnings.size() > 0) {
                    StockReportFragment.this.earningTable.setAdapter(new EarningTableAdapter(earnings));
                    StockReportFragment.this.earningWrapper.setVisibility(View.VISIBLE);
                    StockReportFragment.this.header.findViewById(R.id.reportEarnViewDivider).setVisibility(View.VISIBLE);
                    StockReportFragment.this.loadedCount = StockReportFragment.this.loadedCount + 1;
                }
                StockReportFragment.this.onRequestFinished();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showError(e);
                StockReportFragment.this.onRequestFinished();
            }
        });
    }

    private void loadReports() {
        // Passes 20 along with the symbol to the report request.
        ApiManager.peekInstance().getHttpClient().getStockReports(this.stockQuote.symbol, 20, new ClientCallback<ArrayList<StockReport>>(this) {
            @Override
            public void onResponse(ArrayList<StockReport> reports) {
                // A non-empty list reveals the section title and hands the reports to the list
                // adapter; an empty one leaves both untouched.
                if (reports.size() > 0) {
                    StockReportFragment.this.titleView.setVisibility(View.VISIBLE);
                    StockReportFragment.this.reportAdapter.updateReports(reports);
                    StockReportFragment.this.loadedCount = StockReportFragment.this.loadedCount + 1;
                }
                StockReportFragment.this.onRequestFinished();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
                StockReportFragment.this.onRequestFinished();
            }
        });
    }

    // Once all requests are done, shows the list and the empty view if nothing was loaded.
    private void onRequestFinished() {
        this.pendingRequests--;
        // Example: rates fail, earnings come back empty and reports return two items; after the
        // third call the count is 0 and loadedCount is 1, so the list shows and the empty view is
        // hidden.
        if (this.pendingRequests <= 0) {
            this.reportList.setVisibility(View.VISIBLE);
            if (this.loadedCount == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores five rating texts with their text colours, plus the same texts with a "b" suffix
     * mapped to a second colour set chosen by night mode. The rating table reads only the plain
     * keys, while the whole map is passed to StockReportListAdapter.
     */
    private void initColorMap() {
        this.colorMap.put("买入", Color.parseColor("#336AFF"));
        this.colorMap.put("增持", Color.parseColor("#3DA2FF"));
        this.colorMap.put("中性", Color.parseColor("#AAAAAA"));
        this.colorMap.put("减持", Color.parseColor("#FFA728"));
        this.colorMap.put("卖出", Color.parseColor("#FF8B2E"));
        if (AppEngine.getInstance().isNightMode()) {
            this.colorMap.put("买入b", Color.parseColor("#1E3569"));
            this.colorMap.put("增持b", Color.parseColor("#1F3D58"));
            this.colorMap.put("中性b", Color.parseColor("#3B3D40"));
            this.colorMap.put("减持b", Color.parseColor("#4D432F"));
            this.colorMap.put("卖出b", Color.parseColor("#513C2D"));
            // Returning here keeps the day-mode values below from overwriting the night-mode ones.
            return;
        }
        this.colorMap.put("买入b", Color.parseColor("#DAE5FF"));
        this.colorMap.put("增持b", Color.parseColor("#DAEDFF"));
        this.colorMap.put("中性b", Color.parseColor("#EDF0F5"));
        this.colorMap.put("减持b", Color.parseColor("#FFF0D0"));
        this.colorMap.put("卖出b", Color.parseColor("#FFECD8"));
    }
}
