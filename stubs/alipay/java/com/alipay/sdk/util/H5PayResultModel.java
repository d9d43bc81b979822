// Stand-in for the Alipay SDK's H5PayResultModel (not served): a payment link's result code and return address.
package com.alipay.sdk.util;

public class H5PayResultModel {
    private String resultCode = "4000";
    private String returnUrl = "";

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
