/*
 * Feeds a ScrollableTableAdapter with results-forecast rows. headers name the columns, each row is
 * one CompanyReportDetailBean, and every cell, header or body, is a centred TextView built in
 * code. cellText fills columns 0 and 1 itself and passes the rest to valueText, while changeOf
 * decides which cells are coloured by sign; ReportTableAdapter2 overrides both to show other
 * columns. sortColumn and sortOrder only pick the arrow shown in each header.
 */
package com.sollenex.android.stock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.stock.model.CompanyReportDetailBean;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.TableAdapter;
import com.sollenex.color.StockColorHelper;

import java.util.List;

/**
 * The results forecasts: name and code fixed, then the date, the kind of forecast, the net profit
 * and its expected change. Columns 1 on sort; the header marks the sorted one.
 */
public class ReportTableAdapter extends ScrollableTableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    /**
     * The forecast labels, indexed by report_type minus one.
     */
    private static final String[] TYPES = {"业绩上升", "业绩下降", "预计扭亏", "业绩预亏"};

    /**
     * This may be null, which getRowCount treats as no rows.
     */
    protected final List<CompanyReportDetailBean> reports;
    private final String[] headers;
    protected int sortColumn;
    protected String sortOrder;

    public ReportTableAdapter(List<CompanyReportDetailBean> reports, int sortColumn, String sortOrder) {
        this(reports, new String[]{"名称/代码", "公告日期", "预告类型", "预告净利润", "净利润变动"}, sortColumn, sortOrder);
    }

    protected ReportTableAdapter(List<CompanyReportDetailBean> reports, String[] headers, int sortColumn, String sortOrder) {
        this.reports = reports;
        this.headers = headers;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }

    /** The name column sorts nothing. */
    public int getInactiveColumn() {
        // The fixed column is the one without a sort arrow in onBindHeaderViewHolder.
        return getFixedColumnIndex();
    }

    /**
     * This only stores the new sort; the arrows change when the headers are next bound.
     */
    public void updateSort(int column, String order) {
        sortColumn = column;
        sortOrder = order;
    }

    @Override
    public int getRowCount() {
        return reports == null ? 0 : reports.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // The fixed column is 120dp wide and every other column 96dp, converted to pixels.
        return (int) DisplayUtils.dpToPx(column == getFixedColumnIndex() ? 120F : 96F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Header cells are 36dp high, while body cells are 52dp.
        return new TableAdapter.ScrollableTableViewHolder(cell(parent, 36F));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        TextView view = (TextView) holder.itemView;
        view.setText(headers[column]);
        int icon = 0;
        if (column != getFixedColumnIndex()) {
            // An unsorted column gets the neutral arrow. The sorted column points up for "asc" and
            // down for any other order, null included.
            icon = column != sortColumn ? R.drawable.arrow_no_sort_new
                    : "asc".equals(sortOrder) ? R.drawable.arrow_up_sort_new : R.drawable.arrow_down_sort_new;
        }
        // Icon 0 removes any drawable, so neither the fixed column nor a recycled cell carries a
        // stale arrow.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new TableAdapter.ScrollableTableViewHolder(cell(parent, 52F));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        TextView view = (TextView) holder.itemView;
        CompanyReportDetailBean report = reports.get(row);
        view.setText(cellText(report, column));
        Double change = changeOf(report, column);
        // Cells with no change use the flat colour. It is set explicitly so that a recycled cell
        // does not keep an old colour.
        view.setTextColor(change == null ? StockColorHelper.getInstance().getFlatColor() : StockColorHelper.getInstance().getColor(change));
    }

    private String cellText(CompanyReportDetailBean report, int column) {
        if (column == 0) {
            // Name above symbol, on two lines in one cell.
            return report.name + "\n" + report.getSymbol();
        }
        return column == 1 ? DateUtils.formatDate(report.report_date, "yyyy-MM-dd") : valueText(report, column);
    }

    /** A figure's cell, from column 2 on. */
    protected String valueText(CompanyReportDetailBean report, int column) {
        switch (column) {
            case 2:
                // Types 1 to 4 pick a label, so type 3 gives TYPES[2]. A type of 0, any negative
                // and anything above 4 show "--".
                return report.report_type >= 1 && report.report_type <= TYPES.length ? TYPES[report.report_type - 1] : "--";
            case 3:
                return NumberFormatUtil.formatAmount(report.net_profit);
            default:
                // The default branch covers column 4 and any column past it.
                return NumberFormatUtil.formatPercent(report.net_profit_chg_ratio_fore, 2);
        }
    }

    /** The change that colours a cell, or null for a plain cell. */
    protected Double changeOf(CompanyReportDetailBean report, int column) {
        // Only column 4, the profit change, is coloured. The ratio is boxed so that other columns
        // can return null.
        return column == 4 ? Double.valueOf(report.net_profit_chg_ratio_fore) : null;
    }

    private static TextView cell(ViewGroup parent, float heightDp) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(heightDp)));
        return view;
    }
}
