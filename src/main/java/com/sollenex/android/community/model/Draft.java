/*
 * Holds a draft as plain fields and carries it between Android components as a Parcel:
 * writeToParcel writes the seven fields in one fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A status or comment the user saved unsent: its text as typed, title, picture and kind.
 */
public class Draft implements Parcelable {

    public Draft() {
    }

    private String title;
    private int type;
    private String originText;
    private String originImageUrl;
    private String text;
    private String imageName;
    /**
     * Stays 0 on a draft built with the no-argument constructor until setId is called.
     */
    private long id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOriginText() {
        return originText;
    }

    public void setOriginText(String originText) {
        this.originText = originText;
    }

    public String getOriginImageUrl() {
        return originImageUrl;
    }

    public void setOriginImageUrl(String originImageUrl) {
        this.originImageUrl = originImageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Reads must follow writeToParcel field by field: title, type, originText, originImageUrl,
     * text, imageName, id. Reordering either side shifts every later value into the wrong field,
     * or into the wrong type.
     */
    protected Draft(Parcel in) {
        this.title = in.readString();
        this.type = in.readInt();
        this.originText = in.readString();
        this.originImageUrl = in.readString();
        this.text = in.readString();
        this.imageName = in.readString();
        this.id = in.readLong();
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.originText);
        dest.writeString(this.originImageUrl);
        dest.writeString(this.text);
        dest.writeString(this.imageName);
        dest.writeLong(this.id);
    }

    /**
     * Android looks up this static field by name to rebuild a Draft from a Parcel; newArray gives
     * typed arrays for parcelled lists of drafts.
     */
    public static final Creator<Draft> CREATOR = new Creator<Draft>() {
        @Override
        public Draft createFromParcel(Parcel source) {
            return new Draft(source);
        }

        @Override
        public Draft[] newArray(int size) {
            return new Draft[size];
        }
    };

}
