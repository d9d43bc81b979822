/*
 * One industry with a code, a name and a change, each set and read without checks.
 */
package com.sollenex.android.stock.model;

/**
 * The industry an A share belongs to, with the industry's change.
 */
public class HSF10Industry {

    private String industryCode;
    /**
     * A primitive double, so an unset change reads 0.0, the same as a real zero change.
     */
    private double industryPercent;
    /**
     * The accessors share this spelling, getIndustrytName and setIndustrytName, so renaming the
     * field alone would not rename them.
     */
    private String industrytName;

    public String getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public double getIndustryPercent() {
        return industryPercent;
    }

    public void setIndustryPercent(double industryPercent) {
        this.industryPercent = industryPercent;
    }

    public String getIndustrytName() {
        return industrytName;
    }

    public void setIndustrytName(String industrytName) {
        this.industrytName = industrytName;
    }

}
