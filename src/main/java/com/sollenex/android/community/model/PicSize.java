package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pixel size of one picture of a status or a comment, in the order of its pictures.
 */
public class PicSize implements Parcelable {

    /** Pictures with both sides up to this many pixels are shown as small images. */
    private static final int SMALL_IMAGE_MAX_SIDE = 120;

    private int width;
    private int height;

    public PicSize() {
    }

    public PicSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Whether the picture is too small to be stretched over a full placeholder. */
    public boolean isSmallImage() {
        return width > 0 && height > 0 && width <= SMALL_IMAGE_MAX_SIDE && height <= SMALL_IMAGE_MAX_SIDE;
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

    protected PicSize(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Creator<PicSize> CREATOR = new Creator<PicSize>() {
        @Override
        public PicSize createFromParcel(Parcel source) {
            return new PicSize(source);
        }

        @Override
        public PicSize[] newArray(int size) {
            return new PicSize[size];
        }
    };

}
