/*
 * A fund category that can pass between Android components as a Parcelable: writeToParcel writes
 * the type, the parent type and the name, and the Parcel constructor, called from CREATOR, reads
 * them back in that same order to rebuild the object.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of fund of the fund rankings: its code, name and the code of the kind it belongs to.
 */
public class FundType implements Parcelable {

    private int type;
    private int parentType;
    private String typeName;

    public FundType() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getParentType() {
        return parentType;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Must read in exactly the order writeToParcel writes (int, int, string); reordering either
     * side would swap type and parentType or misread the name.
     */
    protected FundType(Parcel in) {
        this.type = in.readInt();
        this.parentType = in.readInt();
        this.typeName = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.parentType);
        dest.writeString(this.typeName);
    }

    /**
     * Android finds this static field by name when unparcelling, so removing or renaming it breaks
     * reading a FundType from a Parcel or Bundle.
     */
    public static final Creator<FundType> CREATOR = new Creator<FundType>() {
        @Override
        public FundType createFromParcel(Parcel source) {
            return new FundType(source);
        }

        @Override
        public FundType[] newArray(int size) {
            // Returns an array of nulls of the requested size for the platform to fill.
            return new FundType[size];
        }
    };

}
