/*
 * Carries an image's URL and its on-screen rectangle through an intent as a Parcelable.
 * writeToParcel writes url, left, top, width and height, and the Parcel constructor reads them
 * back in that same order, so the two must change together. CREATOR is what the platform uses to
 * rebuild single instances and arrays from a parcel.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a picture sits on screen (left, top, width, height in pixels), so the picture browser can
 * open it from that place.
 */
public class ImageViewPosition implements Parcelable {

    private String url;
    private int left;
    private int top;
    private int width;
    private int height;

    /**
     * Leaves the URL null and all four numbers 0.
     */
    public ImageViewPosition() {
    }

    /**
     * For example, left 120, top 300, width 200 and height 150 cover x from 120 to 320 and y from
     * 300 to 450.
     */
    public ImageViewPosition(String url, int left, int top, int width, int height) {
        this.url = url;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Reads in the exact order writeToParcel writes; any mismatch shifts every later field.
     */
    protected ImageViewPosition(Parcel in) {
        this.url = in.readString();
        this.left = in.readInt();
        this.top = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.left);
        dest.writeInt(this.top);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Creator<ImageViewPosition> CREATOR = new Creator<ImageViewPosition>() {
        @Override
        public ImageViewPosition createFromParcel(Parcel source) {
            return new ImageViewPosition(source);
        }

        @Override
        public ImageViewPosition[] newArray(int size) {
            return new ImageViewPosition[size];
        }
    };

}
