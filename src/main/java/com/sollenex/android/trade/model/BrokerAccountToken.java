package com.sollenex.android.trade.model;

/**
 * The write token that a broker handed out for one trading account: orders of that account
 * carry it.
 */
public class BrokerAccountToken {

    private final String accountId;
    private final String writeToken;

    public BrokerAccountToken(String accountId, String writeToken) {
        this.accountId = accountId;
        this.writeToken = writeToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getWriteToken() {
        return writeToken;
    }
}
