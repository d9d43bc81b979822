/*
 * Holds one quoted news card as three strings. It is Parcelable by writing title, description and
 * targetUrl in that order and reading them back in the same order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news card quoted in a status; targetUrl is the page it opens.
 */
public class QuoteCards implements Parcelable {

    private String title;
    private String description;
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * No-argument constructor for code that builds a card and fills it through setters or field by
     * field, as Gson does.
     */
    public QuoteCards() {
    }

    /**
     * Must read the strings in the order writeToParcel writes them. Null strings survive the round
     * trip as null.
     */
    protected QuoteCards(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.targetUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.targetUrl);
    }

    /**
     * The static CREATOR that Parcel uses, for example inside Status's createTypedArrayList, to
     * rebuild each card.
     */
    public static final Creator<QuoteCards> CREATOR = new Creator<QuoteCards>() {
        @Override
        public QuoteCards createFromParcel(Parcel source) {
            return new QuoteCards(source);
        }

        @Override
        public QuoteCards[] newArray(int size) {
            return new QuoteCards[size];
        }
    };

}
