/*
 * One concept with a code, a name and a change, each set and read without checks.
 */
package com.sollenex.android.stock.model;

/**
 * A concept (theme) an A share belongs to, with the concept's change.
 */
public class HSF10Concept {

    private String conceptCode;
    /**
     * A primitive double, so an unset change reads 0.0, which a view cannot tell apart from a real
     * zero change.
     */
    private double conceptPercent;
    private String conceptName;

    public String getConceptCode() {
        return conceptCode;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public double getConceptPercent() {
        return conceptPercent;
    }

    public void setConceptPercent(double conceptPercent) {
        this.conceptPercent = conceptPercent;
    }

    public String getConceptName() {
        return conceptName;
    }

    public void setConceptName(String conceptName) {
        this.conceptName = conceptName;
    }

}
