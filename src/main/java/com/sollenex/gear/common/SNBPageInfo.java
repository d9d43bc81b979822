package com.sollenex.gear.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Which page an event came from: the page id, the ids of the pages on the way there, and extra
 * data. Page events carry it as JSON, and a started screen gets its opener's as the source page.
 */
public class SNBPageInfo implements Parcelable {

    @SerializedName("page_id")
    private final int pageId;
    @SerializedName("page_id_list")
    private final String pageIdList;
    @SerializedName("expand")
    private final String expand;

    public SNBPageInfo(int pageId, String pageIdList, String expand) {
        this.pageId = pageId;
        this.pageIdList = pageIdList;
        this.expand = expand;
    }

    protected SNBPageInfo(Parcel in) {
        pageId = in.readInt();
        pageIdList = in.readString();
        expand = in.readString();
    }

    public int getPageId() {
        return pageId;
    }

    public String getPageIdList() {
        return pageIdList;
    }

    public String getExpand() {
        return expand;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageId);
        dest.writeString(pageIdList);
        dest.writeString(expand);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SNBPageInfo> CREATOR = new Creator<SNBPageInfo>() {
        @Override
        public SNBPageInfo createFromParcel(Parcel in) {
            return new SNBPageInfo(in);
        }

        @Override
        public SNBPageInfo[] newArray(int size) {
            return new SNBPageInfo[size];
        }
    };
}
