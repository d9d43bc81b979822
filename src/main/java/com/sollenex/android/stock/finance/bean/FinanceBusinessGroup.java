package com.sollenex.android.stock.finance.bean;

import java.util.List;
import java.util.Map;

/**
 * Business breakdowns of a company, one per report.
 */
public class FinanceBusinessGroup {

    private List<String> reportNames;
    private Map<String, List<FinanceBean.BusinessListItem>> businessMap;
    private int classStandard;
    private String currency;

    public List<String> getReportNames() {
        return reportNames;
    }

    public void setReportNames(List<String> reportNames) {
        this.reportNames = reportNames;
    }

    public Map<String, List<FinanceBean.BusinessListItem>> getBusinessMap() {
        return businessMap;
    }

    public void setBusinessMap(Map<String, List<FinanceBean.BusinessListItem>> businessMap) {
        this.businessMap = businessMap;
    }

    /** The business lines of each report, keyed by report name; the same map as setBusinessMap. */
    public void setBusinessData(Map<String, List<FinanceBean.BusinessListItem>> businessMap) {
        this.businessMap = businessMap;
    }

    public int getClassStandard() {
        return classStandard;
    }

    public void setClassStandard(int classStandard) {
        this.classStandard = classStandard;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

}
