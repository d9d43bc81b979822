package com.sollenex.temp.stock;

/**
 * A market's trading status as the push channel sends it; fields it left out stay null.
 */
public class MarketStatus {
    public String symbol;
    public Integer status_id;
    public String status;
    public Long timestamp;
}
