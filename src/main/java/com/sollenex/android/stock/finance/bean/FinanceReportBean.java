/*
 * Holds one year's published reports as a list of Report entries, each with a numeric type, a name
 * and a report link. The year and list have getters and setters, while Report exposes only
 * getters.
 */
package com.sollenex.android.stock.finance.bean;

import java.util.List;

/**
 * The reports a company published in a year.
 */
public class FinanceReportBean {

    private String year;
    /**
     * This may be null until setReports runs, and getReports returns this same list rather than a
     * copy.
     */
    private List<Report> reports;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public List<Report> getReports() {
        return reports;
    }

    public void setReports(List<Report> reports) {
        this.reports = reports;
    }

    /**
     * One report.
     */
    public static class Report {

        private int type;
        private String name;
        private String reportUrl;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getReportUrl() {
            return reportUrl;
        }
    }
}
