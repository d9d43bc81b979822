/*
 * Carries a linked bank's name, number, and transfer and query settings between screens as a
 * Parcelable. The Parcel constructor and writeToParcel move the seven fields in one fixed order,
 * and CREATOR rebuilds instances from a Parcel.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank linked to a broker account and what transfers with it need.
 */
public class BankInfo implements Parcelable {

    public BankInfo() {
    }

    private String bankName;
    /**
     * Kept as strings exactly as received; nothing here interprets their values.
     */
    private String intoPasswordNeed;
    private String outPasswordNeed;
    private boolean canQueryBalance;
    private boolean needQueryPassword;
    private String bankNo;
    private int queryPasswordType;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIntoPasswordNeed() {
        return intoPasswordNeed;
    }

    public void setIntoPasswordNeed(String intoPasswordNeed) {
        this.intoPasswordNeed = intoPasswordNeed;
    }

    public String getOutPasswordNeed() {
        return outPasswordNeed;
    }

    public void setOutPasswordNeed(String outPasswordNeed) {
        this.outPasswordNeed = outPasswordNeed;
    }

    public boolean isCanQueryBalance() {
        return canQueryBalance;
    }

    public void setCanQueryBalance(boolean canQueryBalance) {
        this.canQueryBalance = canQueryBalance;
    }

    public boolean isNeedQueryPassword() {
        return needQueryPassword;
    }

    public void setNeedQueryPassword(boolean needQueryPassword) {
        this.needQueryPassword = needQueryPassword;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public int getQueryPasswordType() {
        return queryPasswordType;
    }

    public void setQueryPasswordType(int queryPasswordType) {
        this.queryPasswordType = queryPasswordType;
    }

    /**
     * Reads must follow writeToParcel's order field for field: three strings, the two flags, the
     * bank number, then the int. Adding or moving a field on one side without the other shifts
     * every later read.
     */
    protected BankInfo(Parcel in) {
        this.bankName = in.readString();
        this.intoPasswordNeed = in.readString();
        this.outPasswordNeed = in.readString();
        // Each flag travels as one byte, and any nonzero byte reads back as true.
        this.canQueryBalance = in.readByte() != 0;
        this.needQueryPassword = in.readByte() != 0;
        this.bankNo = in.readString();
        this.queryPasswordType = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bankName);
        dest.writeString(this.intoPasswordNeed);
        dest.writeString(this.outPasswordNeed);
        // true is written as 1 and false as 0, matching the != 0 test on the read side.
        dest.writeByte(this.canQueryBalance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needQueryPassword ? (byte) 1 : (byte) 0);
        dest.writeString(this.bankNo);
        dest.writeInt(this.queryPasswordType);
    }

    /**
     * Required by the Parcelable contract; Android calls createFromParcel to rebuild a BankInfo
     * from the bytes written by writeToParcel.
     */
    public static final Creator<BankInfo> CREATOR = new Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel source) {
            return new BankInfo(source);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };

}
