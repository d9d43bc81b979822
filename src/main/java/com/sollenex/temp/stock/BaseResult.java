/*
 * Parcelable result holding one string that Gson fills from the JSON key "_source". writeToParcel
 * and the parcel constructor handle just that field.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResult implements Parcelable {
    /**
     * Expose only matters when Gson is built to skip fields without it.
     */
    @Expose
    @SerializedName("_source")
    private String traceSource;

    public BaseResult() {
    }

    /**
     * Protected so a subclass's parcel constructor can chain here; it must read its own fields in
     * the order its writeToParcel writes them.
     */
    protected BaseResult(Parcel in) {
        traceSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traceSource);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<BaseResult> CREATOR = new Creator<BaseResult>() {
        @Override
        public BaseResult createFromParcel(Parcel in) {
            return new BaseResult(in);
        }

        @Override
        public BaseResult[] newArray(int size) {
            return new BaseResult[size];
        }
    };

    public String getTraceSource() {
        return traceSource;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "traceSource='" + traceSource + '\'' +
                '}';
    }
}
