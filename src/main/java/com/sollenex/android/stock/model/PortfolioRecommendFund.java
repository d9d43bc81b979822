/*
 * Holds a recommended fund's code, name, yield and recommendation text, all as strings behind
 * plain accessors.
 */
package com.sollenex.android.stock.model;

/**
 * A fund recommended on the watch list.
 */
public class PortfolioRecommendFund {

    private String fd_name;
    /**
     * The yield is text, not a number, so it must be parsed before values can be compared or
     * sorted.
     */
    private String yield;
    private String recommend;
    private String fd_code;

    public String getFd_name() {
        return fd_name;
    }

    public void setFd_name(String fd_name) {
        this.fd_name = fd_name;
    }

    public String getYield() {
        return yield;
    }

    public void setYield(String yield) {
        this.yield = yield;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getFd_code() {
        return fd_code;
    }

    public void setFd_code(String fd_code) {
        this.fd_code = fd_code;
    }

}
