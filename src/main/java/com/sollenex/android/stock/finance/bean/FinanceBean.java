package com.sollenex.android.stock.finance.bean;

import java.util.List;

/**
 * A company's financial statements in one currency: one item per report, with the breakdowns by
 * business and by product class.
 */
public class FinanceBean {

    private List<Item> list;
    private String currency;

    public List<Item> getList() {
        return list;
    }

    public void setList(List<Item> list) {
        this.list = list;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The statement of one report.
     */
    public static class Item {

        private String reportName;
        private List<ClassListItem> classList;

        public String getReportName() {
            return reportName;
        }

        public List<ClassListItem> getClassList() {
            return classList;
        }
    }

    /**
     * Revenue of one business line.
     */
    public static class BusinessListItem {

        private String name;
        private Double incomeRatio;

        public String getName() {
            return name;
        }

        public Double getIncomeRatio() {
            return incomeRatio;
        }
    }

    /**
     * Revenue of one product class.
     */
    public static class ClassListItem {

        private int classStandard;
        private List<BusinessListItem> businessList;

        public int getClassStandard() {
            return classStandard;
        }

        public List<BusinessListItem> getBusinessList() {
            return businessList;
        }
    }
}
