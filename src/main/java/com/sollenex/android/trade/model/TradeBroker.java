package com.sollenex.android.trade.model;

/**
 * A broker the app can trade with: its name and logo, and the page that binds an account.
 */
public class TradeBroker {

    private String tid;
    private String traderName;
    private String traderLogo;
    private String bindUrl;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTraderName() {
        return traderName;
    }

    public void setTraderName(String traderName) {
        this.traderName = traderName;
    }

    public String getTraderLogo() {
        return traderLogo;
    }

    public void setTraderLogo(String traderLogo) {
        this.traderLogo = traderLogo;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }

}
