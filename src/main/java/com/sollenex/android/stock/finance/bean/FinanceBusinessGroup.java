package com.sollenex.android.stock.finance.bean;

import java.util.List;
import java.util.Map;

/**
 * Business breakdowns of a company, one per report.
 */
public class FinanceBusinessGroup {

    private List<String> reportNames;
    private Map<String, List<FinanceBean.BusinessListItem>> businessMap;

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

}
