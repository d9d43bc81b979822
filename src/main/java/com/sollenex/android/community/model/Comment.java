/*
 * Carries one status comment from JSON into the list screens and across Android parcels. Gson
 * fills the persistent fields: TimestampDateAdapter reads createdAt, and the picture is read from
 * either "image" or "commentPicture" and written back as "image". The Parcel constructor and
 * writeToParcel copy the same fields in the same order. The transient fields are neither parsed
 * nor parceled, so a comment that comes from an Intent or from JSON starts with them at their
 * defaults, and they must be set again.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A comment on a status, as the API serves it. A reply names the comment it answers in
 * replyComment; the flags below the fields are client-side display state, never sent.
 */
public class Comment implements Parcelable {

    private long id;
    private long statusId;
    private long userId;
    /**
     * Kept apart from userId; nothing in this class keeps the two in step.
     */
    private User user;
    private String text;
    private String description;
    private String source;
    private String sourceUrl;
    /**
     * Gson hands this field to TimestampDateAdapter instead of using its own date parsing.
     */
    @JsonAdapter(TimestampDateAdapter.class)
    private Date createdAt;
    /**
     * Kept beside createdAt as a separate number; the parcel carries both.
     */
    private long timestamp;
    private int likeCount;
    private boolean liked;
    private int replyCount;
    /**
     * replyCommentId and replyScreenName are set apart from replyComment; this class does not
     * derive one from the other.
     */
    private long replyCommentId;
    private String replyScreenName;
    /**
     * The answered comment, nested as a full Comment and parceled recursively through
     * writeParcelable.
     */
    private Comment replyComment;
    private Status status;
    private int donateCount;
    private long rewardAmount;
    private int rewardUserCount;
    private long offerAmount;
    private boolean isAnswer;
    private boolean isRefused;
    private boolean blocked;
    /** Picture attached to the comment (its URL, or a local path while posting). */
    @SerializedName(value = "image", alternate = {"commentPicture"})
    private String commentPicture;
    private List<PicSize> picSizes;
    private List<PaidMention> paidMention;

    /** Whether the long text is shown in full. */
    private transient boolean expanded;
    /** Whether a "load more replies" row follows this comment. */
    private transient boolean showLoadMore;
    /**
     * A display cache that stays null until setPreparedShowObj is called; because it is transient,
     * it is lost after each parse or parcel round trip.
     */
    private transient PreparedShowObj preparedShowObj;

    /**
     * Creates an empty comment: numbers 0, flags false and references null until a setter or Gson
     * fills them.
     */
    public Comment() {
    }

    public boolean showLoadMore() {
        return showLoadMore;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public String getReplyScreenName() {
        return replyScreenName;
    }

    public void setReplyScreenName(String replyScreenName) {
        this.replyScreenName = replyScreenName;
    }

    public Comment getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(Comment replyComment) {
        this.replyComment = replyComment;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getDonateCount() {
        return donateCount;
    }

    public void setDonateCount(int donateCount) {
        this.donateCount = donateCount;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(long rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getRewardUserCount() {
        return rewardUserCount;
    }

    public void setRewardUserCount(int rewardUserCount) {
        this.rewardUserCount = rewardUserCount;
    }

    public long getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(long offerAmount) {
        this.offerAmount = offerAmount;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public boolean isRefused() {
        return isRefused;
    }

    /**
     * setRefused below writes the same field, so either name has the same effect.
     */
    public void setIsRefused(boolean isRefused) {
        this.isRefused = isRefused;
    }

    public void setRefused(boolean refused) {
        this.isRefused = refused;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getCommentPicture() {
        return commentPicture;
    }

    public void setCommentPicture(String commentPicture) {
        this.commentPicture = commentPicture;
    }

    public List<PicSize> getPicSizes() {
        return picSizes;
    }

    public void setPicSizes(List<PicSize> picSizes) {
        this.picSizes = picSizes;
    }

    public List<PaidMention> getPaidMention() {
        return paidMention;
    }

    public void setPaidMention(List<PaidMention> paidMention) {
        this.paidMention = paidMention;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    public PreparedShowObj getPreparedShowObj() {
        return preparedShowObj;
    }

    public void setPreparedShowObj(PreparedShowObj preparedShowObj) {
        this.preparedShowObj = preparedShowObj;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
     * moved on one side must change on the other too, or every later value is read from the wrong
     * bytes.
     */
    protected Comment(Parcel in) {
        this.id = in.readLong();
        this.statusId = in.readLong();
        this.userId = in.readLong();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.text = in.readString();
        this.description = in.readString();
        this.source = in.readString();
        this.sourceUrl = in.readString();
        long tmpCreatedAt = in.readLong();
        // -1 stands for a null date, so a real Date whose time is -1 ms would also come back as
        // null.
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        this.timestamp = in.readLong();
        this.likeCount = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any non-zero byte
        // reads as true.
        this.liked = in.readByte() != 0;
        this.replyCount = in.readInt();
        this.replyCommentId = in.readLong();
        this.replyScreenName = in.readString();
        this.replyComment = in.readParcelable(Comment.class.getClassLoader());
        this.status = in.readParcelable(Status.class.getClassLoader());
        this.donateCount = in.readInt();
        this.rewardAmount = in.readLong();
        this.rewardUserCount = in.readInt();
        this.offerAmount = in.readLong();
        this.isAnswer = in.readByte() != 0;
        this.isRefused = in.readByte() != 0;
        this.blocked = in.readByte() != 0;
        this.commentPicture = in.readString();
        // A null list written by writeTypedList comes back as null, not as an empty list.
        this.picSizes = in.createTypedArrayList(PicSize.CREATOR);
        this.paidMention = in.createTypedArrayList(PaidMention.CREATOR);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.statusId);
        dest.writeLong(this.userId);
        // A nested parcelable also carries its class name, so readParcelable can find its CREATOR
        // with the given class loader; a null is written as a marker and reads back as null.
        dest.writeParcelable(this.user, flags);
        // writeString also carries null, so a missing text reads back as null.
        dest.writeString(this.text);
        dest.writeString(this.description);
        dest.writeString(this.source);
        dest.writeString(this.sourceUrl);
        // Written as epoch milliseconds, or as -1 when createdAt is null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.likeCount);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.replyCount);
        dest.writeLong(this.replyCommentId);
        dest.writeString(this.replyScreenName);
        dest.writeParcelable(this.replyComment, flags);
        dest.writeParcelable(this.status, flags);
        dest.writeInt(this.donateCount);
        dest.writeLong(this.rewardAmount);
        dest.writeInt(this.rewardUserCount);
        dest.writeLong(this.offerAmount);
        dest.writeByte(this.isAnswer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRefused ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeString(this.commentPicture);
        dest.writeTypedList(this.picSizes);
        dest.writeTypedList(this.paidMention);
    }

    /**
     * Android uses this to rebuild comments from a Parcel, for example from Intent extras or saved
     * state.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which exists for this call.
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            // Returns an array of nulls of the given size for Parcel to fill.
            return new Comment[size];
        }
    };

    /**
     * Texts prepared for display once per comment, so list rows don't parse HTML while scrolling.
     */
    public static class PreparedShowObj {
        /**
         * The creation time already formatted as text for the row.
         */
        public String createdAtFormated;
        /**
         * The comment body converted from HTML once and kept as a styled CharSequence.
         */
        public CharSequence textFromHtml;
        /**
         * The same conversion for the text of the comment this one replies to, when there is one.
         */
        public CharSequence replyCommentTextFromHtml;
        /** HTML of the answer or refusal disclaimer, or null. */
        public String disclaimer;
    }
}
