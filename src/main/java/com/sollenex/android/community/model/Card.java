package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card attached to a status: a stock ("stock", "short_stock"), a hashtag ("hashtag") or another
 * kind named by type. The list adapters read and update its fields directly.
 */
public class Card implements Parcelable {

    public String type;
    /** The card's own JSON object, as text; each card type reads its fields from it. */
    public String data;
    /** Identifies the card's target (a symbol or a lottery id) for follow-state updates. */
    public String param;
    /** Follow state the client set after the user tapped the card's follow button. */
    public int clientFollow;
    public Card() {
    }

    protected Card(Parcel in) {
        this.type = in.readString();
        this.data = in.readString();
        this.param = in.readString();
        this.clientFollow = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.data);
        dest.writeString(this.param);
        dest.writeInt(this.clientFollow);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

}
