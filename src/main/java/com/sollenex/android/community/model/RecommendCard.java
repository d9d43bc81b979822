/*
 * Generic holder for a recommendation card: a long rid, a title and a list of elements of any
 * type. It is Parcelable by writing rid, title and the list in that order. The list goes through
 * writeList and readList, which tag each element with its own type, so T must be something Parcel
 * can write as a value, such as a Parcelable or a String.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A card of recommended items (statuses, stocks, users) shown inside a timeline or a status page.
 * rid identifies the recommendation for the tracking events.
 */
public class RecommendCard<T> implements Parcelable {

    private long rid;
    private String title;
    private List<T> elements;

    public RecommendCard() {
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<T> getElements() {
        return elements;
    }

    public void setElements(List<T> elements) {
        this.elements = elements;
    }

    @SuppressWarnings("unchecked")
    protected RecommendCard(Parcel in) {
        this.rid = in.readLong();
        this.title = in.readString();
        // Starts from an empty list and lets readList fill it, so elements is never null after
        // unparceling. RecommendCard's class loader is used to find the element classes.
        this.elements = new ArrayList<>();
        in.readList(this.elements, RecommendCard.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.rid);
        dest.writeString(this.title);
        dest.writeList(this.elements);
    }

    /**
     * A raw Creator, since a static field can't carry T; callers get an unchecked RecommendCard.
     */
    public static final Creator<RecommendCard> CREATOR = new Creator<RecommendCard>() {
        @Override
        public RecommendCard createFromParcel(Parcel source) {
            return new RecommendCard(source);
        }

        @Override
        public RecommendCard[] newArray(int size) {
            return new RecommendCard[size];
        }
    };
}
