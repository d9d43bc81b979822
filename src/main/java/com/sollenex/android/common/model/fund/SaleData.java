package com.sollenex.android.common.model.fund;

/**
 * A fund on sale: its name, code, kind, unit net value and growth. Fields keep the JSON names.
 */
public class SaleData {

    public String fdName;
    public String fdCode;
    public double navGrtd;
    public String unitNav;
    public String fType;

}
