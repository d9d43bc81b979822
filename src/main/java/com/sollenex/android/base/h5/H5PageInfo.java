/*
 * Plain data holder for one web page's title, URL and callback id, each a String that is set and
 * read through its own getter and setter with no checks.
 */
package com.sollenex.android.base.h5;

public class H5PageInfo {

    private String title;

    private String url;

    private String callbackId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
