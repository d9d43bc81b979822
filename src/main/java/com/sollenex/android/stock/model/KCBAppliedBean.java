/*
 * A plain holder for one applicant's listing review: each field has a getter and setter with no
 * checks, and nothing here parses the status, the link or the dates.
 */
package com.sollenex.android.stock.model;

/**
 * A company that applied to list on the science and technology board: its review state and dates
 * (epoch milliseconds) and its prospectus.
 */
public class KCBAppliedBean {

    private String symbol;
    private String name;
    private String csrcIndustry;
    /**
     * Held as text; nothing here maps it to states, so callers compare against the strings the
     * data carries.
     */
    private String auditStatus;
    /**
     * Stored as given, with no parsing or check of the link.
     */
    private String prospectusUrl;
    /**
     * updateDate and acceptDate are boxed Longs, so a missing date reads null, and unboxing it
     * without a check throws NullPointerException.
     */
    private Long updateDate;
    private Long acceptDate;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCsrcIndustry() {
        return csrcIndustry;
    }

    public void setCsrcIndustry(String csrcIndustry) {
        this.csrcIndustry = csrcIndustry;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getProspectusUrl() {
        return prospectusUrl;
    }

    public void setProspectusUrl(String prospectusUrl) {
        this.prospectusUrl = prospectusUrl;
    }

    /**
     * Returns the milliseconds as stored; turning them into a calendar date is left to the caller.
     */
    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public Long getAcceptDate() {
        return acceptDate;
    }

    public void setAcceptDate(Long acceptDate) {
        this.acceptDate = acceptDate;
    }

}
