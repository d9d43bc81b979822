package com.sollenex.android.trade.model;

/**
 * Money of a broker account: what can be withdrawn.
 */
public class AccountFundInfo {

    private Double fetchBalance;

    public Double getFetchBalance() {
        return fetchBalance;
    }

    public void setFetchBalance(Double fetchBalance) {
        this.fetchBalance = fetchBalance;
    }

}
