package com.sollenex.android.stock.model;

/**
 * A manager of a company: position, shares held and pay. Fields keep the JSON names.
 */
public class F10CompanyIntroductionBean {

    public String personal_name;
    public String position_name;
    public Double held_num;
    public Double annual_salary;

}
