/*
 * Gson-mapped holder for one status in a public timeline row. Several fields accept two JSON
 * spellings through SerializedName alternates, so snake-case and camel-case payloads fill the same
 * field, while serialization writes only the first name. The type nests itself twice, in
 * retweetedStatus and status, so a row can carry a second status inside it. Every method is a
 * plain getter or setter; card has no accessor and is used as a public field.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A status as a public timeline row carries it: a lighter form of Status with the row's own
 * extras (tag, linked stock, promotion flag, feedback reasons).
 */
public class PublicTimelineStatus {

    /**
     * Accepts either "id" or "statusId" from JSON, and Gson writes it back as "id". A missing key
     * leaves it at 0.
     */
    @SerializedName(value = "id", alternate = {"statusId"})
    private long statusId;
    private String title;
    private String description;
    private String topicTitle;
    private String topicDesc;
    private String topicSymbol;
    private String tag;
    private String target;
    private String coverPic;
    /** Picture URLs: a list in a timeline row, a comma-separated string in a status. */
    @JsonAdapter(PicListAdapter.class)
    private String[] pic;
    private User user;
    private Offer offer;
    private List<QuoteCards> quoteCards;
    private List<String> replyUserImages;
    /**
     * Both reply_count and replyCount land here; the retweet and like counts below follow the same
     * pattern. An absent count stays 0.
     */
    @SerializedName(value = "reply_count", alternate = {"replyCount"})
    private int replyCount;
    @SerializedName(value = "retweet_count", alternate = {"retweetCount"})
    private int retweetCount;
    @SerializedName(value = "like_count", alternate = {"likeCount"})
    private int likeCount;
    /**
     * A plain JSON boolean with no alternate name, so only "liked" fills it; it is false when
     * absent.
     */
    private boolean liked;
    /**
     * A nested status of this same lighter type, not a Status, so it can itself hold a retweet. It
     * is null when the row has none.
     */
    @SerializedName(value = "retweeted_status", alternate = {"retweetedStatus"})
    private PublicTimelineStatus retweetedStatus;
    /** The status a row about a status (a comment, a like) points at. */
    private PublicTimelineStatus status;
    /** Layout of the row: 1 shows the pictures large. */
    private int mode;
    private int strategyId;
    /**
     * Either link_stock_desc or linkStockDesc fills this field; linkStockSymbol below has no
     * alternate, so only its camel-case key fills it.
     */
    @SerializedName(value = "link_stock_desc", alternate = {"linkStockDesc"})
    private String linkStockDesc;
    private String linkStockSymbol;
    /** Whether the row is an ad. */
    private boolean promotion;
    /** Reasons the reader can give for not wanting rows like this one. */
    private ArrayList<TimelineFeedback> feedback;
    /**
     * Public with no accessor, unlike every other field here; Gson fills it by field reflection
     * just like the private ones.
     */
    public Card card;

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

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

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public String getTopicSymbol() {
        return topicSymbol;
    }

    public void setTopicSymbol(String topicSymbol) {
        this.topicSymbol = topicSymbol;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    /**
     * Returns the same array that Gson or setPic stored, not a copy, so a caller that changes it
     * changes the status.
     */
    public String[] getPic() {
        return pic;
    }

    public void setPic(String[] pic) {
        this.pic = pic;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public List<QuoteCards> getQuoteCards() {
        return quoteCards;
    }

    public void setQuoteCards(List<QuoteCards> quoteCards) {
        this.quoteCards = quoteCards;
    }

    /**
     * Kept exactly as sent; null when the JSON has no such key.
     */
    public List<String> getReplyUserImages() {
        return replyUserImages;
    }

    public void setReplyUserImages(List<String> replyUserImages) {
        this.replyUserImages = replyUserImages;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getRetweetCount() {
        return retweetCount;
    }

    public void setRetweetCount(int retweetCount) {
        this.retweetCount = retweetCount;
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

    public PublicTimelineStatus getRetweetedStatus() {
        return retweetedStatus;
    }

    public void setRetweetedStatus(PublicTimelineStatus retweetedStatus) {
        this.retweetedStatus = retweetedStatus;
    }

    /**
     * Null on rows that don't point at another status, so check before dereferencing.
     */
    public PublicTimelineStatus getStatus() {
        return status;
    }

    public void setStatus(PublicTimelineStatus status) {
        this.status = status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    public String getLinkStockDesc() {
        return linkStockDesc;
    }

    public void setLinkStockDesc(String linkStockDesc) {
        this.linkStockDesc = linkStockDesc;
    }

    public String getLinkStockSymbol() {
        return linkStockSymbol;
    }

    public void setLinkStockSymbol(String linkStockSymbol) {
        this.linkStockSymbol = linkStockSymbol;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }

    /**
     * Returns the list itself, so edits by the caller change this row's feedback. The field is
     * typed ArrayList, so setFeedback needs one.
     */
    public ArrayList<TimelineFeedback> getFeedback() {
        return feedback;
    }

    public void setFeedback(ArrayList<TimelineFeedback> feedback) {
        this.feedback = feedback;
    }


}
