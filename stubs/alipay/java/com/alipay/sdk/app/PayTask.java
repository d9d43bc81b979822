// Stand-in for the Alipay SDK's PayTask (not served): no Alipay here, so no payment is made and no URL is taken over.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers as the SDK does for a payment that failed ("4000"): nothing was paid. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }

    /** No Alipay: no address is a payment link to take over. */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        return false;
    }
}
