/*
 * Holds what a promotion code stands for and passes it between components as a Parcelable. Fields
 * start as empty strings, but the Parcel constructor stores null for any field that was written as
 * null. The type, url, picurl and ua getters turn null into an empty string, while getExtra
 * returns null as is. The parcel order type, url, picurl, ua, extra must match in both directions.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a promotion code stands for: its kind ("activity" opens a notice), the notice's picture and
 * link, the user agent it targets and extra data.
 */
public class PromotionCommand implements Parcelable {

    private String type = "";
    private String url = "";
    private String picurl = "";
    private String ua = "";
    private String extra;

    public PromotionCommand() {
    }

    protected PromotionCommand(Parcel in) {
        type = in.readString();
        url = in.readString();
        picurl = in.readString();
        ua = in.readString();
        extra = in.readString();
    }

    /**
     * Callers can compare the result directly, for example with "activity", without a null check.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public String getPicurl() {
        return picurl == null ? "" : picurl;
    }

    public String getUa() {
        return ua == null ? "" : ua;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(picurl);
        dest.writeString(ua);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PromotionCommand> CREATOR = new Creator<PromotionCommand>() {
        @Override
        public PromotionCommand createFromParcel(Parcel in) {
            return new PromotionCommand(in);
        }

        @Override
        public PromotionCommand[] newArray(int size) {
            return new PromotionCommand[size];
        }
    };
}
