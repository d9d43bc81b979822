package com.sollenex.android.common.model.fund;

/**
 * A fund of a fund ranking. Fields keep the JSON names.
 */
public class RankItem {

    public String f_type;
    public String fd_code;
    public String fd_name;
    public String unit_nav;
    /** The day's change of the net value, in percent. */
    public double td;

}
