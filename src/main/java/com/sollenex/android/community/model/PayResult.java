package com.sollenex.android.community.model;

/**
 * The payment service's answer to a payment.
 */
public class PayResult {

    private String resultStatus;

    public PayResult() {
    }

    /**
     * Reads the payment SDK's answer, "resultStatus={9000};memo={...};result={...}": the status
     * is the text inside the braces after "resultStatus=".
     */
    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus=")) {
                String value = part.substring("resultStatus=".length());
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                resultStatus = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

}
