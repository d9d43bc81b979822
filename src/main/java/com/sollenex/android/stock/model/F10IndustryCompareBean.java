/*
 * Holds one industry comparison: header fields about the industry and the report, three DataBean
 * rows for the industry's maximum, minimum and average, and a list of ItemBean rows, one per
 * stock. ItemBean extends DataBean, so every row carries the same ten figures. getDataList turns
 * any row into a list of the same shape, so a chart can read the stocks and the three industry
 * rows column by column at the same index.
 */
package com.sollenex.android.stock.model;

import java.util.Arrays;
import java.util.List;

/**
 * A stock's industry compared figure by figure: the industry, the report and quote times, the
 * stocks (items) and the industry's maximum, minimum and average.
 */
public class F10IndustryCompareBean {

    private String indCode;
    private String indName;
    private String indClass;
    private String reportName;
    /**
     * Boxed, so a missing quote time stays null.
     */
    private Long quoteTime;
    /**
     * Typed as DataBean rather than ItemBean, so these rows carry no symbol or name.
     */
    private DataBean max;
    private DataBean min;
    private DataBean avg;
    private List<ItemBean> items;

    public String getIndCode() {
        return indCode;
    }

    public void setIndCode(String indCode) {
        this.indCode = indCode;
    }

    public String getIndName() {
        return indName;
    }

    public void setIndName(String indName) {
        this.indName = indName;
    }

    public String getIndClass() {
        return indClass;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Long getQuoteTime() {
        return quoteTime;
    }

    public void setQuoteTime(Long quoteTime) {
        this.quoteTime = quoteTime;
    }

    public DataBean getMax() {
        return max;
    }

    public void setMax(DataBean max) {
        this.max = max;
    }

    public DataBean getMin() {
        return min;
    }

    public void setMin(DataBean min) {
        this.min = min;
    }

    public DataBean getAvg() {
        return avg;
    }

    public void setAvg(DataBean avg) {
        this.avg = avg;
    }

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    /**
     * One stock of the comparison.
     */
    public static class ItemBean extends DataBean {

        /**
         * Read-only here: neither ItemBean nor DataBean has setters, so the class itself never
         * assigns symbol, name or any figure.
         */
        private String symbol;
        private String name;

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The compared figures of one stock, or of the industry's maximum, minimum or average.
     */
    public static class DataBean {

        /**
         * Boxed, so a figure the source lacks stays null, and getDataList passes that null through
         * in its slot.
         */
        private Double pettm;
        private Double avgRoe;
        private Double basicEps;
        private Double npPerShare;
        private Double operateCashFlowPs;
        private Double grossSellingRate;
        private Double netProfitAtsopc;
        private Double totalRevenue;
        private Double totalAssets;
        private Double totalShares;

        public Double getPettm() {
            return pettm;
        }

        public Double getAvgRoe() {
            return avgRoe;
        }

        public Double getBasicEps() {
            return basicEps;
        }

        public Double getNpPerShare() {
            return npPerShare;
        }

        public Double getOperateCashFlowPs() {
            return operateCashFlowPs;
        }

        public Double getGrossSellingRate() {
            return grossSellingRate;
        }

        public Double getNetProfitAtsopc() {
            return netProfitAtsopc;
        }

        public Double getTotalRevenue() {
            return totalRevenue;
        }

        public Double getTotalAssets() {
            return totalAssets;
        }

        public Double getTotalShares() {
            return totalShares;
        }

        /** The figures in the order the comparison chart draws them, from pettm to totalShares. */
        public List<Double> getDataList() {
            // Builds a new fixed-size list from the ten fields on each call: index 0 is pettm,
            // index 6 is netProfitAtsopc and index 9 is totalShares. Arrays.asList allows null
            // entries and throws UnsupportedOperationException on add or remove; a set on the list
            // does not change the fields.
            return Arrays.asList(pettm, avgRoe, basicEps, npPerShare, operateCashFlowPs, grossSellingRate,
                    netProfitAtsopc, totalRevenue, totalAssets, totalShares);
        }
    }
}
