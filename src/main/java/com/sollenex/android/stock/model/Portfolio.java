/*
 * Represents one watch-list group that can pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must stay in lockstep, both handling id, name, orderId,
 * type, category and include in that order. CREATOR rebuilds an instance through that constructor.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of the user's watch list. Type 1 groups are the user's own; include tells whether the
 * stock the list was asked for is in the group.
 */
public class Portfolio implements Parcelable {

    private int id;
    private String name;
    private int orderId;
    private int type;
    private int category;
    private boolean include;

    /**
     * Lets an instance be created empty and filled through the setters.
     */
    public Portfolio() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isInclude() {
        return include;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    protected Portfolio(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.orderId = in.readInt();
        this.type = in.readInt();
        this.category = in.readInt();
        // include travels as one byte, written as 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        this.include = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the Parcel constructor at the same
        // position, or every later value shifts.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.orderId);
        dest.writeInt(this.type);
        dest.writeInt(this.category);
        dest.writeByte(this.include ? (byte) 1 : (byte) 0);
    }

    public static final Creator<Portfolio> CREATOR = new Creator<Portfolio>() {
        @Override
        public Portfolio createFromParcel(Parcel source) {
            return new Portfolio(source);
        }

        @Override
        public Portfolio[] newArray(int size) {
            // Allocates the typed array Android needs when unparceling; its slots start null.
            return new Portfolio[size];
        }
    };

}
