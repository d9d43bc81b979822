package com.sollenex.android.common.model.fund;

/**
 * A fund's profile: name, code, kind, founding date, size, rating, manager, keeper bank and trustee.
 * Fields keep the JSON names.
 */
public class FundDetail {

    public String fd_code;
    public String fd_name;
    public String type_desc;
    public String found_date;
    public String totshare;
    public String rating_desc;
    public String manager_name;
    public String keeper_name;
    public String trup_name;
    public String fund_derived;

}
