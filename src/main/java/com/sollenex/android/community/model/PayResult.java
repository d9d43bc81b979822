package com.sollenex.android.community.model;

/**
 * The payment service's answer to a payment.
 */
public class PayResult {

    private String resultStatus;

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

}
