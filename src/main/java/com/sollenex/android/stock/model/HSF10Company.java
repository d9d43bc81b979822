package com.sollenex.android.stock.model;

/**
 * The company of an A-share as the F10 industry page shows it.
 */
public class HSF10Company {

    private String compName;
    private String mainBusiness;
    private String listedDate;

    public String getCompName() {
        return compName;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public String getListedDate() {
        return listedDate;
    }
}
