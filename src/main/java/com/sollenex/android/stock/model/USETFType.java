/*
 * Holds one kind of US exchange-traded fund and its parent kind, with a name for each and a
 * percent and current value. It travels between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the six fields in the same order, and CREATOR is what
 * Android uses to rebuild an instance.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of US exchange-traded fund, within its parent kind.
 */
public class USETFType implements Parcelable {

    private int type;
    private int parentType;
    private String name;
    private String parentName;
    private Double percent;
    private Double current;

    public USETFType() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getCurrent() {
        return current;
    }

    public void setCurrent(Double current) {
        this.current = current;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them: two ints, then two
     * strings, then two values. Reordering only one side silently shifts every later field.
     */
    protected USETFType(Parcel in) {
        this.type = in.readInt();
        this.parentType = in.readInt();
        this.name = in.readString();
        this.parentName = in.readString();
        // readValue and writeValue are used for the boxed Doubles because writeValue records a
        // type tag. That lets a null be written and read back as null, which readDouble could not
        // do.
        this.percent = (Double) in.readValue(Double.class.getClassLoader());
        this.current = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.parentType);
        dest.writeString(this.name);
        dest.writeString(this.parentName);
        dest.writeValue(this.percent);
        dest.writeValue(this.current);
    }

    public static final Creator<USETFType> CREATOR = new Creator<USETFType>() {
        @Override
        public USETFType createFromParcel(Parcel source) {
            return new USETFType(source);
        }

        @Override
        public USETFType[] newArray(int size) {
            return new USETFType[size];
        }
    };

}
