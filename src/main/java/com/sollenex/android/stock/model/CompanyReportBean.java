package com.sollenex.android.stock.model;

import java.util.List;
import java.util.Map;
import java.util.Map;

/**
 * Research reports on a company, the rating statistics and the count of forecasts by kind
 * (report).
 */
public class CompanyReportBean {

    private List<CompanyReportDetailBean> list;
    private Count report;
    private List<Map<String, String>> stats;

    public List<CompanyReportDetailBean> getList() {
        return list;
    }

    public void setList(List<CompanyReportDetailBean> list) {
        this.list = list;
    }

    public Count getReport() {
        return report;
    }

    public void setReport(Count report) {
        this.report = report;
    }

    public List<Map<String, String>> getStats() {
        return stats;
    }

    public void setStats(List<Map<String, String>> stats) {
        this.stats = stats;
    }

    /**
     * How many forecasts expect a rise, a fall, a turn to profit, or something else.
     */
    public static class Count {

        public int up;
        public int down;
        public int downToUp;
        public int other;
    }
}
