/*
 * Carries a community user three ways: from the API through Gson, between screens through Parcel,
 * and into the table UserDao maps. All avatar getters derive from the one profileImageUrl field.
 * The plain getters hand it back as stored (one turns an empty value into null), and the sized
 * getters append a width query parameter to it. Parcel writing and reading walk every field,
 * including the badge list and showFollowedButton, in a single fixed order that the two methods
 * must share.
 */
package com.sollenex.android.community.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A community user as the API serves it; also stored whole by UserDao and, as JSON, inside a
 * status row (UserConverter).
 */
public class User implements Parcelable {

    /**
     * Gson takes the id from the "id" key or, failing that, from "userId". It writes the id under
     * "id". A user without either key keeps the default 0.
     */
    @SerializedName(value = "id", alternate = {"userId"})
    private long userId;
    private String screenName;
    private String description;
    private String remark;
    private String province;
    private String city;
    /** Avatar as served; the sized variants below are derived from it. */
    private String profileImageUrl;
    private int type;
    private int followersCount;
    private int friendsCount;
    private int statusesCount;
    private int stockStatusCount;
    private int cubeCount;
    private int commonCount;
    private boolean following;
    private boolean followMe;
    private boolean verifiedRealName;
    private String verifiedDescription;
    private String newVerifiedDescription;
    private ArrayList<UserVerifiedType> verifiedFlags;
    /** Why the user is recommended: "3" friend, "4" common follows, "5" common stocks, "6" active on a stock, "8" promoted. */
    private String recommend;
    private String recommendReason;
    private String recExtraMsg;
    /** Whether a timeline row shows the follow button next to this user. */
    @SerializedName("show_followed_button")
    private boolean showFollowedButton;

    public User() {
    }

    /** The avatar as served, or null when the user has none. */
    public String getProfileDefaultImageUrl() {
        // TextUtils.isEmpty treats both null and "" as empty. Callers therefore get null, never an
        // empty string, and can test a single case.
        return TextUtils.isEmpty(profileImageUrl) ? null : profileImageUrl;
    }

    /** The avatar at the size it was uploaded. */
    public String getProfileOriginImageUrl() {
        // Same field and same value as getProfileImageUrl. Unlike getProfileDefaultImageUrl, an
        // empty string comes back unchanged here.
        return profileImageUrl;
    }

    public void setProfileOriginImageUrl(String url) {
        this.profileImageUrl = url;
    }

    /** The avatar scaled to 100 pixels wide, for list rows. */
    public String getProfileImageWidth_100() {
        return sizedProfileImage(100);
    }

    /** The avatar at a large size, for sharing cards. */
    public String getProfileLargeImageUrl() {
        return sizedProfileImage(640);
    }

    /**
     * Returns null for a missing or empty URL. Otherwise it appends width as a query parameter.
     * For example, "a.png" becomes "a.png?width=100", and "a.png?x=1" becomes
     * "a.png?x=1&width=100". Uri.Builder.appendQueryParameter adds a parameter rather than
     * replacing one, so a URL that already has a width ends up with two.
     */
    private String sizedProfileImage(int width) {
        if (TextUtils.isEmpty(profileImageUrl)) {
            return null;
        }
        return Uri.parse(profileImageUrl).buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .build()
                .toString();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getStatusesCount() {
        return statusesCount;
    }

    public void setStatusesCount(int statusesCount) {
        this.statusesCount = statusesCount;
    }

    public int getStockStatusCount() {
        return stockStatusCount;
    }

    public void setStockStatusCount(int stockStatusCount) {
        this.stockStatusCount = stockStatusCount;
    }

    public int getCubeCount() {
        return cubeCount;
    }

    public void setCubeCount(int cubeCount) {
        this.cubeCount = cubeCount;
    }

    public int getCommonCount() {
        return commonCount;
    }

    public void setCommonCount(int commonCount) {
        this.commonCount = commonCount;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * Reads the same field as isFollowing. Both accessor spellings exist, and they cannot
     * disagree.
     */
    public boolean getFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isFollowMe() {
        return followMe;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public boolean isVerifiedRealName() {
        return verifiedRealName;
    }

    public void setVerifiedRealName(boolean verifiedRealName) {
        this.verifiedRealName = verifiedRealName;
    }

    public String getVerifiedDescription() {
        return verifiedDescription;
    }

    public void setVerifiedDescription(String verifiedDescription) {
        this.verifiedDescription = verifiedDescription;
    }

    public String getNewVerifiedDescription() {
        return newVerifiedDescription;
    }

    public void setNewVerifiedDescription(String newVerifiedDescription) {
        this.newVerifiedDescription = newVerifiedDescription;
    }

    public ArrayList<UserVerifiedType> getVerifiedFlags() {
        return verifiedFlags;
    }

    public void setVerifiedFlags(ArrayList<UserVerifiedType> verifiedFlags) {
        this.verifiedFlags = verifiedFlags;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public String getRecExtraMsg() {
        return recExtraMsg;
    }

    public void setRecExtraMsg(String recExtraMsg) {
        this.recExtraMsg = recExtraMsg;
    }

    /**
     * The read order must match writeToParcel field for field: one long, six strings, seven ints,
     * three booleans as bytes, two strings, the badge list, three strings, then a last byte. Any
     * insertion must happen at the same position in both methods.
     */
    protected User(Parcel in) {
        this.userId = in.readLong();
        this.screenName = in.readString();
        this.description = in.readString();
        this.remark = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.profileImageUrl = in.readString();
        this.type = in.readInt();
        this.followersCount = in.readInt();
        this.friendsCount = in.readInt();
        this.statusesCount = in.readInt();
        this.stockStatusCount = in.readInt();
        this.cubeCount = in.readInt();
        this.commonCount = in.readInt();
        this.following = in.readByte() != 0;
        this.followMe = in.readByte() != 0;
        this.verifiedRealName = in.readByte() != 0;
        this.verifiedDescription = in.readString();
        this.newVerifiedDescription = in.readString();
        // The list comes back with UserVerifiedType elements built through that class's CREATOR. A
        // null list, which writeTypedList records as a count of -1, is read back as null rather
        // than as an empty list.
        this.verifiedFlags = in.createTypedArrayList(UserVerifiedType.CREATOR);
        this.recommend = in.readString();
        this.recommendReason = in.readString();
        this.recExtraMsg = in.readString();
        // showFollowedButton survives a Parcel round trip even though UserDao has no column for
        // it.
        this.showFollowedButton = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.screenName);
        dest.writeString(this.description);
        dest.writeString(this.remark);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.profileImageUrl);
        dest.writeInt(this.type);
        dest.writeInt(this.followersCount);
        dest.writeInt(this.friendsCount);
        dest.writeInt(this.statusesCount);
        dest.writeInt(this.stockStatusCount);
        dest.writeInt(this.cubeCount);
        dest.writeInt(this.commonCount);
        dest.writeByte(this.following ? (byte) 1 : (byte) 0);
        dest.writeByte(this.followMe ? (byte) 1 : (byte) 0);
        dest.writeByte(this.verifiedRealName ? (byte) 1 : (byte) 0);
        dest.writeString(this.verifiedDescription);
        dest.writeString(this.newVerifiedDescription);
        dest.writeTypedList(this.verifiedFlags);
        dest.writeString(this.recommend);
        dest.writeString(this.recommendReason);
        dest.writeString(this.recExtraMsg);
        dest.writeByte(this.showFollowedButton ? (byte) 1 : (byte) 0);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Same value as isFollowMe. Both spellings exist for the one field.
     */
    public boolean getFollowMe() {
        return followMe;
    }

    /**
     * Same value as isVerifiedRealName.
     */
    public boolean getVerifiedRealName() {
        return verifiedRealName;
    }

    public boolean isShowFollowedButton() {
        return showFollowedButton;
    }

    public void setShowFollowedButton(boolean showFollowedButton) {
        this.showFollowedButton = showFollowedButton;
    }

}
