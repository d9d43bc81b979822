/*
 * Carries the fields of one simulated order and turns them into the string map that a request
 * sends. getMapParams returns a map given through setMapParams untouched; otherwise it builds a
 * fresh one from the fields. A built map adds only text that is present, shares only when
 * positive, and the bonus or split keys only for their own action.
 */
package com.sollenex.android.trade.model;

import java.util.HashMap;
import java.util.Map;

/**
 * What a simulated order sends, including dividend and split entries.
 */
public class SimulationOrderParamsObj {

    /**
     * Never put into the map that getMapParams builds.
     */
    private long tid;
    private String action;
    private long aid;
    private String date;
    private String symbol;
    private String orderPrice;
    private double orderAmount;
    private double tenStocksBonusDividend;
    private double tenStocksSharesPresented;
    private double tenStocksSharesIncrease;
    private double joinSplitSharesCount;
    private int joinSplitType;
    /**
     * When non-null, getMapParams returns it as the whole request and ignores every other field.
     */
    private Map<String, String> mapParams;
    private String remark;

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public double getTenStocksBonusDividend() {
        return tenStocksBonusDividend;
    }

    public void setTenStocksBonusDividend(double tenStocksBonusDividend) {
        this.tenStocksBonusDividend = tenStocksBonusDividend;
    }

    public double getTenStocksSharesPresented() {
        return tenStocksSharesPresented;
    }

    public void setTenStocksSharesPresented(double tenStocksSharesPresented) {
        this.tenStocksSharesPresented = tenStocksSharesPresented;
    }

    public double getTenStocksSharesIncrease() {
        return tenStocksSharesIncrease;
    }

    public void setTenStocksSharesIncrease(double tenStocksSharesIncrease) {
        this.tenStocksSharesIncrease = tenStocksSharesIncrease;
    }

    public double getJoinSplitSharesCount() {
        return joinSplitSharesCount;
    }

    public void setJoinSplitSharesCount(double joinSplitSharesCount) {
        this.joinSplitSharesCount = joinSplitSharesCount;
    }

    public int getJoinSplitType() {
        return joinSplitType;
    }

    public void setJoinSplitType(int joinSplitType) {
        this.joinSplitType = joinSplitType;
    }

    /** What the order request sends: the map set, else the order's own fields. */
    public Map<String, String> getMapParams() {
        if (mapParams != null) {
            return mapParams;
        }
        // A new map is built on each call, so edits to it are lost by the next call; a map given
        // to setMapParams is returned itself instead.
        Map<String, String> params = new HashMap<>();
        // Always present, as "0" when never set, since a long defaults to zero.
        params.put("aid", String.valueOf(aid));
        putText(params, "action", action);
        putText(params, "date", date);
        putText(params, "symbol", symbol);
        putText(params, "price", orderPrice);
        putText(params, "remark", remark);
        // Zero or negative amounts leave shares out; String.valueOf writes 200 as "200.0".
        if (orderAmount > 0) {
            params.put("shares", String.valueOf(orderAmount));
        }
        // For BONUS the three ten-stock values are sent, and for JOIN_SPLIT_SHARES the count and
        // type, even when zero ("0.0", "0"); no other action gets these keys. Example: action BUY,
        // aid 7, orderPrice "10.5" and amount 200, with nothing else set, give {aid=7, action=BUY,
        // price=10.5, shares=200.0}.
        if ("BONUS".equals(action)) {
            params.put("bonus_dividend", String.valueOf(tenStocksBonusDividend));
            params.put("shares_presented", String.valueOf(tenStocksSharesPresented));
            params.put("shares_increase", String.valueOf(tenStocksSharesIncrease));
        } else if ("JOIN_SPLIT_SHARES".equals(action)) {
            params.put("join_split_count", String.valueOf(joinSplitSharesCount));
            params.put("join_split_type", String.valueOf(joinSplitType));
        }
        return params;
    }

    /**
     * Skips null and empty values, so an unset field is left out of the request rather than sent
     * blank.
     */
    private static void putText(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    /**
     * Setting null switches back to building the map from the fields.
     */
    public void setMapParams(Map<String, String> mapParams) {
        this.mapParams = mapParams;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
