package com.sollenex.android.common.model.fund;

/**
 * A fund of a fund ranking. Fields keep the JSON names.
 */
public class RankItem {

    public String f_type;

}
