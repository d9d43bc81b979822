/*
 * Holds one offered stock. Gson fills it from JSON through the SerializedName keys, and it passes
 * between screens as a Parcelable. Only selected changes after creation, through setSelected; the
 * other fields have getters only. The parcel order is symbol, name, code, type, current, percent,
 * selected, and the Parcel constructor and writeToParcel must keep it in step.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A stock offered to a new user to follow: its symbol, name and quote, and whether it is picked.
 */
public class InterestStock implements Parcelable {

    @SerializedName("symbol")
    private String symbol;

    @SerializedName("name")
    private String name;

    @SerializedName("code")
    private String code;

    @SerializedName("type")
    private int type;

    @SerializedName("current")
    private double current;

    @SerializedName("percent")
    private double percent;

    /** Offered stocks start unpicked; the user picks the ones to follow. */
    @SerializedName("selected")
    private boolean selected;

    public InterestStock() {
    }

    /**
     * Leaves code null, type 0 and selected false.
     */
    public InterestStock(String symbol, String name, double current, double percent) {
        this.symbol = symbol;
        this.name = name;
        this.current = current;
        this.percent = percent;
    }

    protected InterestStock(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        code = in.readString();
        type = in.readInt();
        current = in.readDouble();
        percent = in.readDouble();
        // selected travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        selected = in.readByte() != 0;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public double getCurrent() {
        return current;
    }

    public double getPercent() {
        return percent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Must write in the same order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(type);
        dest.writeDouble(current);
        dest.writeDouble(percent);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InterestStock> CREATOR = new Creator<InterestStock>() {
        @Override
        public InterestStock createFromParcel(Parcel in) {
            return new InterestStock(in);
        }

        @Override
        public InterestStock[] newArray(int size) {
            return new InterestStock[size];
        }
    };
}
