package com.sollenex.android.stock.model;

/**
 * Answer of an API call whose data is a bare yes or no, with the server's error text.
 */
public class ResultBean {

    private boolean data;
    private String error_description;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

}
