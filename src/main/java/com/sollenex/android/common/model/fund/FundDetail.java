package com.sollenex.android.common.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fund's profile: name, code, kind, founding date, size, rating, manager, keeper bank and trustee,
 * and its latest net value (fund_derived). Fields keep the JSON names. Screens hand it on in an
 * intent.
 */
public class FundDetail implements Parcelable {

    public String fd_code;
    public String fd_name;
    public String type_desc;
    public String found_date;
    public String totshare;
    public String rating_desc;
    public String manager_name;
    public String keeper_name;
    public String trup_name;
    public FundDerived fund_derived;

    /** The latest unit net value, its day's change in percent and the date it is of. */
    public static class FundDerived {
        public String unit_nav;
        public String nav_grtd;
        public String end_date;
    }

    public FundDetail() {
    }

    protected FundDetail(Parcel in) {
        fd_code = in.readString();
        fd_name = in.readString();
        type_desc = in.readString();
        found_date = in.readString();
        totshare = in.readString();
        rating_desc = in.readString();
        manager_name = in.readString();
        keeper_name = in.readString();
        trup_name = in.readString();
        if (in.readByte() == 1) {
            fund_derived = new FundDerived();
            fund_derived.unit_nav = in.readString();
            fund_derived.nav_grtd = in.readString();
            fund_derived.end_date = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fd_code);
        dest.writeString(fd_name);
        dest.writeString(type_desc);
        dest.writeString(found_date);
        dest.writeString(totshare);
        dest.writeString(rating_desc);
        dest.writeString(manager_name);
        dest.writeString(keeper_name);
        dest.writeString(trup_name);
        dest.writeByte((byte) (fund_derived == null ? 0 : 1));
        if (fund_derived != null) {
            dest.writeString(fund_derived.unit_nav);
            dest.writeString(fund_derived.nav_grtd);
            dest.writeString(fund_derived.end_date);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FundDetail> CREATOR = new Creator<FundDetail>() {
        @Override
        public FundDetail createFromParcel(Parcel in) {
            return new FundDetail(in);
        }

        @Override
        public FundDetail[] newArray(int size) {
            return new FundDetail[size];
        }
    };
}
