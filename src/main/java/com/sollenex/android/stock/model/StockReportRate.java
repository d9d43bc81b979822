/*
 * Holds one month's analyst rating counts and a composite rating, each passed straight through a
 * getter and setter with no checks.
 */
package com.sollenex.android.stock.model;

/**
 * Analysts' ratings of a stock over a month, by rating.
 */
public class StockReportRate {

    /**
     * statisticMonth and compositeRating are plain Strings that nothing here parses or validates.
     */
    private String statisticMonth;
    private String compositeRating;
    /**
     * The per-rating counts are boxed Integers and may be null. Summing them with + unboxes each
     * one, so a single null throws NullPointerException.
     */
    private Integer buyAgencyNum;
    private Integer increaseAgencyNum;
    private Integer neutralAgencyNum;
    private Integer reduceAgencyNum;
    private Integer sellAgencyNum;
    /**
     * ratingAgencyNum is stored on its own, not derived from the five counts above, so nothing
     * keeps it equal to their sum. For example, buy 3, increase 2 and neutral 1 add up to 6, yet
     * this field can hold another value.
     */
    private Integer ratingAgencyNum;

    public String getStatisticMonth() {
        return statisticMonth;
    }

    public void setStatisticMonth(String statisticMonth) {
        this.statisticMonth = statisticMonth;
    }

    public String getCompositeRating() {
        return compositeRating;
    }

    public void setCompositeRating(String compositeRating) {
        this.compositeRating = compositeRating;
    }

    public Integer getBuyAgencyNum() {
        return buyAgencyNum;
    }

    public void setBuyAgencyNum(Integer buyAgencyNum) {
        this.buyAgencyNum = buyAgencyNum;
    }

    public Integer getIncreaseAgencyNum() {
        return increaseAgencyNum;
    }

    public void setIncreaseAgencyNum(Integer increaseAgencyNum) {
        this.increaseAgencyNum = increaseAgencyNum;
    }

    public Integer getNeutralAgencyNum() {
        return neutralAgencyNum;
    }

    public void setNeutralAgencyNum(Integer neutralAgencyNum) {
        this.neutralAgencyNum = neutralAgencyNum;
    }

    public Integer getReduceAgencyNum() {
        return reduceAgencyNum;
    }

    public void setReduceAgencyNum(Integer reduceAgencyNum) {
        this.reduceAgencyNum = reduceAgencyNum;
    }

    public Integer getSellAgencyNum() {
        return sellAgencyNum;
    }

    public void setSellAgencyNum(Integer sellAgencyNum) {
        this.sellAgencyNum = sellAgencyNum;
    }

    public Integer getRatingAgencyNum() {
        return ratingAgencyNum;
    }

    public void setRatingAgencyNum(Integer ratingAgencyNum) {
        this.ratingAgencyNum = ratingAgencyNum;
    }

}
