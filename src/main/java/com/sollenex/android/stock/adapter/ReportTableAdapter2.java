/*
 * Reuses ReportTableAdapter's cells, widths, sort arrows and colouring, with nine headers. Columns
 * 0 and 1 still come from the parent's cellText, valueText fills columns 2 through 8, and changeOf
 * colours the two year-on-year columns. getSortColumn and setSort expose the parent's sort state.
 */
package com.sollenex.android.stock.adapter;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.CompanyReportDetailBean;

import java.util.List;

/**
 * The express and formal results: name and code fixed, then the date, revenue, net profit, per
 * share figures and return on equity, each column sortable.
 */
public class ReportTableAdapter2 extends ReportTableAdapter {

    public ReportTableAdapter2(List<CompanyReportDetailBean> reports, int sortColumn, String sortOrder) {
        // These headers set the column count to nine.
        super(reports, new String[]{"名称/代码", "公告日期", "营业收入", "营收同比", "净利润", "净利润同比", "每股收益", "每股净利润", "净资产收益率"},
                sortColumn, sortOrder);
    }

    public int getSortColumn() {
        return sortColumn;
    }

    /**
     * Same as updateSort: it only stores the sort and does not refresh.
     */
    public void setSort(int column, String order) {
        updateSort(column, order);
    }

    @Override
    protected String valueText(CompanyReportDetailBean report, int column) {
        switch (column) {
            case 2:
                return NumberFormatUtil.formatAmount(report.revenue);
            case 3:
                return NumberFormatUtil.formatPercent(report.revenue_yoy, 2);
            case 4:
                return NumberFormatUtil.formatAmount(report.net_profit_atsopc);
            case 5:
                return NumberFormatUtil.formatPercent(report.net_profit_yoy, 2);
            case 6:
                return NumberFormatUtil.formatDecimal(report.basic_eps, 2);
            case 7:
                return NumberFormatUtil.formatDecimal(report.net_profit_per_share, 2);
            default:
                // The default branch is column 8, return on equity.
                return NumberFormatUtil.formatPercent(report.wgt_avg_roe, 2);
        }
    }

    @Override
    protected Double changeOf(CompanyReportDetailBean report, int column) {
        if (column == 3) {
            // Column 3 returns revenue_yoy as is, and column 5 boxes net_profit_yoy. Every other
            // column stays plain.
            return report.revenue_yoy;
        }
        return column == 5 ? Double.valueOf(report.net_profit_yoy) : null;
    }
}
