/*
 * Carries one community status through three paths. Gson maps JSON into the fields, several of
 * which accept two key spellings. The all-columns constructor rebuilds a stored row. The
 * Parcelable methods write and read every field in one fixed order so a status can pass between
 * screens. type, coverPic and recommendStatusCard join the parcel though the constructor leaves
 * them out, while preparedShowObj travels in neither. proportion() derives a picture ratio from
 * picSizes, and several boolean flags have both getX and isX readers over one field.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A post of the community timeline (a status), as the API serves it and as StatusDao stores it.
 * Fields keep the JSON names; the nested objects and lists are stored by the converters.
 */
public class Status implements Parcelable {

    /**
     * Gson fills this from "id" or "statusId" and writes "id" back; getStatusId and getId both
     * return it.
     */
    @SerializedName(value = "id", alternate = {"statusId"})
    private long statusId;
    private long orderId;
    /**
     * JSON goes through TimestampDateAdapter instead of Gson's default date handling. In a parcel
     * the date travels as its getTime() milliseconds.
     */
    @JsonAdapter(TimestampDateAdapter.class)
    private Date createdAt;
    private String title;
    private String text;
    private String source;
    private String sourceUrl;
    private String target;
    private long inReplyToStatusId;
    private long inReplyToUserId;
    private String inReplyToScreenName;
    private boolean favorited;
    private boolean truncated;
    private String thumbnailPic;
    private String bmiddlePic;
    private String originalPic;
    private String andthumbPic;
    /**
     * The JSON key "reply_count" lands here, not in a replyCount field as in PublicTimelineStatus.
     * Gson writes it back as "reply_count".
     */
    @SerializedName(value = "reply_count", alternate = {"commentsCount"})
    private int commentsCount;
    /**
     * Same pattern: "retweet_count" or "retweetsCount" fills it, and it is written back as
     * "retweet_count".
     */
    @SerializedName(value = "retweet_count", alternate = {"retweetsCount"})
    private int retweetsCount;
    private int weixinRetweetCount;
    /**
     * unread is a flag, while unreadCount further down is a separate int; nothing in this class
     * keeps the two consistent.
     */
    private boolean unread;
    private boolean hasReply;
    private String formmatedText;
    private String description;
    private String screenName;
    private long userId;
    private long reTweetStatusId;
    private boolean blocked;
    /**
     * A single String here, while PublicTimelineStatus holds its pictures as a String array.
     */
    private String pic;
    private String topicTitle;
    private String topicDesc;
    private String topicPicThumbnail;
    private String topicPic;
    private String topicPicHead;
    private String topicPicSmall;
    private int picType;
    private String topicPicHd;
    private String topicPicFirst;
    private int donateCount;
    private int donateSnowCoin;
    private String favount;
    private String promotionPic;
    private String promotionUrl;
    private long promotionId;
    private boolean reward;
    private int rewardCount;
    /**
     * rewardAmount is a long while rewardCount and rewardUserCount are ints. The parcel writes
     * each at its own width, so their types must stay matched in both Parcel methods.
     */
    private long rewardAmount;
    private int rewardUserCount;
    private long paidMentionUserId;
    private int paidMentionAmount;
    /**
     * The four is-flags are public: each has both isX() and the DAO's getIsX()/setIsX(), which Kotlin
     * would otherwise read as two properties of one name.
     */
    public boolean isAnswer;
    public boolean isRefused;
    /**
     * A long id held apart from statusId; nothing here links it to answers or excellentComments.
     */
    private long commentId;
    private String markDesc;
    public boolean isBonus;
    public boolean isPrivate;
    private int talkCount;
    private int viewCount;
    /**
     * liked and showLikeAnim are independent flags. Setting one changes neither the other nor
     * likeCount.
     */
    private boolean liked;
    private boolean showLikeAnim;
    /**
     * Either "like_count" or "likeCount" fills it, and Gson writes "like_count".
     */
    @SerializedName(value = "like_count", alternate = {"likeCount"})
    private int likeCount;
    private String positionInRecommendTopicList;
    /**
     * Unlike the four public is-flags, this one is private and has only getIsSsMultiPic and
     * setIsSsMultiPic, with no isX reader.
     */
    private boolean isSsMultiPic;
    /**
     * A plain long held apart from createdAt; neither is computed from the other.
     */
    private long timestamp;
    private String desc;
    private int mark;
    private long groupType;
    private Offer offer;
    /**
     * Nested user object, parceled through readParcelable and writeParcelable. screenName and
     * userId above are separate fields that nothing here keeps in step with it.
     */
    private User user;
    /**
     * Card shown under the status (a stock or a topic); read as a field by the list adapters.
     */
    public Card card;
    /**
     * A nested full Status. Parceling recurses into it through the same CREATOR, so a retweet of a
     * retweet is carried as deep as the chain goes.
     */
    @SerializedName(value = "retweeted_status", alternate = {"retweetedStatus"})
    private Status retweetedStatus;
    /**
     * proportion() reads only the first entry; the rest are kept and parceled but not used here.
     */
    private List<PicSize> picSizes;
    /**
     * answers and excellentComments are both List<Comment>. Swapping them in the constructor or
     * the parcel compiles and runs but mixes up the two lists.
     */
    private List<Comment> answers;
    private List<PaidMention> paidMention;
    private List<Comment> excellentComments;
    /**
     * Each card is Parcelable on its own, which lets the list go through writeTypedList.
     */
    private List<QuoteCards> quoteCards;
    private List<String> replyUserImages;
    /**
     * A long count held apart from replyUserImages; the list's size is not used for it.
     */
    private long replyUserCount;
    private String from;
    private int strategyId;
    private int unreadCount;

    /** Kind of the timeline entry ("USER", "RECOMMEND_STOCK_HOT_STATUS", ...); not stored. */
    private String type;
    /** Cover image of a long article; not stored. */
    private String coverPic;
    /** Related articles recommended under the status; not stored. */
    private RecommendCard<Status> recommendStatusCard;
    /** Display texts built once by the list adapters; never serialized or stored. */
    private transient PreparedShowObj preparedShowObj;

    /**
     * Leaves every field at its default (0, false, null), including all lists; Gson and the
     * setters fill it from there.
     */
    public Status() {
    }

    /** All stored columns, in StatusDao's property order. */
    public Status(long statusId,
            long orderId,
            Date createdAt,
            String title,
            String text,
            String source,
            String sourceUrl,
            String target,
            long inReplyToStatusId,
            long inReplyToUserId,
            String inReplyToScreenName,
            boolean favorited,
            boolean truncated,
            String thumbnailPic,
            String bmiddlePic,
            String originalPic,
            String andthumbPic,
            int commentsCount,
            int retweetsCount,
            int weixinRetweetCount,
            boolean unread,
            boolean hasReply,
            String formmatedText,
            String description,
            String screenName,
            long userId,
            long reTweetStatusId,
            boolean blocked,
            String pic,
            String topicTitle,
            String topicDesc,
            String topicPicThumbnail,
            String topicPic,
            String topicPicHead,
            String topicPicSmall,
            int picType,
            String topicPicHd,
            String topicPicFirst,
            int donateCount,
            int donateSnowCoin,
            String favount,
            String promotionPic,
            String promotionUrl,
            long promotionId,
            boolean reward,
            int rewardCount,
            long rewardAmount,
            int rewardUserCount,
            long paidMentionUserId,
            int paidMentionAmount,
            boolean isAnswer,
            boolean isRefused,
            long commentId,
            String markDesc,
            boolean isBonus,
            boolean isPrivate,
            int talkCount,
            int viewCount,
            boolean liked,
            boolean showLikeAnim,
            int likeCount,
            String positionInRecommendTopicList,
            boolean isSsMultiPic,
            long timestamp,
            String desc,
            int mark,
            long groupType,
            Offer offer,
            User user,
            Card card,
            Status retweetedStatus,
            List<PicSize> picSizes,
            List<Comment> answers,
            List<PaidMention> paidMention,
            List<Comment> excellentComments,
            List<QuoteCards> quoteCards,
            List<String> replyUserImages,
            long replyUserCount,
            String from,
            int strategyId,
            int unreadCount) {
        // Arguments are positional and many share a type (several longs, many Strings), so a
        // caller passing two in the wrong order gets no compile error. The argument order has to
        // follow the parameter list. type, coverPic, recommendStatusCard and preparedShowObj are
        // not parameters and stay null.
        this.statusId = statusId;
        this.orderId = orderId;
        this.createdAt = createdAt;
        this.title = title;
        this.text = text;
        this.source = source;
        this.sourceUrl = sourceUrl;
        this.target = target;
        this.inReplyToStatusId = inReplyToStatusId;
        this.inReplyToUserId = inReplyToUserId;
        this.inReplyToScreenName = inReplyToScreenName;
        this.favorited = favorited;
        this.truncated = truncated;
        this.thumbnailPic = thumbnailPic;
        this.bmiddlePic = bmiddlePic;
        this.originalPic = originalPic;
        this.andthumbPic = andthumbPic;
        this.commentsCount = commentsCount;
        this.retweetsCount = retweetsCount;
        this.weixinRetweetCount = weixinRetweetCount;
        this.unread = unread;
        this.hasReply = hasReply;
        this.formmatedText = formmatedText;
        this.description = description;
        this.screenName = screenName;
        this.userId = userId;
        this.reTweetStatusId = reTweetStatusId;
        this.blocked = blocked;
        this.pic = pic;
        this.topicTitle = topicTitle;
        this.topicDesc = topicDesc;
        this.topicPicThumbnail = topicPicThumbnail;
        this.topicPic = topicPic;
        this.topicPicHead = topicPicHead;
        this.topicPicSmall = topicPicSmall;
        this.picType = picType;
        this.topicPicHd = topicPicHd;
        this.topicPicFirst = topicPicFirst;
        this.donateCount = donateCount;
        this.donateSnowCoin = donateSnowCoin;
        this.favount = favount;
        this.promotionPic = promotionPic;
        this.promotionUrl = promotionUrl;
        this.promotionId = promotionId;
        this.reward = reward;
        this.rewardCount = rewardCount;
        this.rewardAmount = rewardAmount;
        this.rewardUserCount = rewardUserCount;
        this.paidMentionUserId = paidMentionUserId;
        this.paidMentionAmount = paidMentionAmount;
        this.isAnswer = isAnswer;
        this.isRefused = isRefused;
        this.commentId = commentId;
        this.markDesc = markDesc;
        this.isBonus = isBonus;
        this.isPrivate = isPrivate;
        this.talkCount = talkCount;
        this.viewCount = viewCount;
        this.liked = liked;
        this.showLikeAnim = showLikeAnim;
        this.likeCount = likeCount;
        this.positionInRecommendTopicList = positionInRecommendTopicList;
        this.isSsMultiPic = isSsMultiPic;
        this.timestamp = timestamp;
        this.desc = desc;
        this.mark = mark;
        this.groupType = groupType;
        // Nested objects and lists are stored by reference as passed, so the status shares them
        // with the caller.
        this.offer = offer;
        this.user = user;
        this.card = card;
        this.retweetedStatus = retweetedStatus;
        this.picSizes = picSizes;
        this.answers = answers;
        this.paidMention = paidMention;
        this.excellentComments = excellentComments;
        this.quoteCards = quoteCards;
        this.replyUserImages = replyUserImages;
        this.replyUserCount = replyUserCount;
        this.from = from;
        this.strategyId = strategyId;
        this.unreadCount = unreadCount;
    }

    /**
     * Height to width ratio of the topic's large picture, from the first picture size the API
     * sends; half the width when no size is known.
     */
    public float proportion() {
        // Guards in order: a null or empty list, a null first entry, or a width or height of 0 or
        // less all fall through to the 0.5 default, so the method never divides by zero.
        if (picSizes != null && !picSizes.isEmpty()) {
            PicSize size = picSizes.get(0);
            if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
                // Casting the height to float before dividing keeps the fraction. A 640 by 480
                // size gives 480f / 640 = 0.75, where int division would give 0; a picture 300
                // wide and 900 high gives 3.0.
                return (float) size.getHeight() / size.getWidth();
            }
        }
        // The default ratio of 0.5 is the same as a picture twice as wide as it is tall, such as
        // 800 by 400.
        return 0.5f;
    }

    public long getStatusId() {
        return statusId;
    }

    /** The status id under its JSON name. */
    public long getId() {
        return statusId;
    }

    /**
     * Changes what both getStatusId and getId return, since both read this one field.
     */
    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Stored as given. A null date is allowed and parcels as the -1 marker.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getInReplyToStatusId() {
        return inReplyToStatusId;
    }

    public void setInReplyToStatusId(long inReplyToStatusId) {
        this.inReplyToStatusId = inReplyToStatusId;
    }

    public long getInReplyToUserId() {
        return inReplyToUserId;
    }

    public void setInReplyToUserId(long inReplyToUserId) {
        this.inReplyToUserId = inReplyToUserId;
    }

    public String getInReplyToScreenName() {
        return inReplyToScreenName;
    }

    public void setInReplyToScreenName(String inReplyToScreenName) {
        this.inReplyToScreenName = inReplyToScreenName;
    }

    /**
     * getFavorited and isFavorited read the same field. truncated, blocked, reward and liked have
     * the same pair of readers, so changing one reader without the other makes the two disagree.
     */
    public boolean getFavorited() {
        return favorited;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean getTruncated() {
        return truncated;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public String getThumbnailPic() {
        return thumbnailPic;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public String getBmiddlePic() {
        return bmiddlePic;
    }

    public void setBmiddlePic(String bmiddlePic) {
        this.bmiddlePic = bmiddlePic;
    }

    public String getOriginalPic() {
        return originalPic;
    }

    public void setOriginalPic(String originalPic) {
        this.originalPic = originalPic;
    }

    public String getAndthumbPic() {
        return andthumbPic;
    }

    public void setAndthumbPic(String andthumbPic) {
        this.andthumbPic = andthumbPic;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getRetweetsCount() {
        return retweetsCount;
    }

    public void setRetweetsCount(int retweetsCount) {
        this.retweetsCount = retweetsCount;
    }

    public int getWeixinRetweetCount() {
        return weixinRetweetCount;
    }

    public void setWeixinRetweetCount(int weixinRetweetCount) {
        this.weixinRetweetCount = weixinRetweetCount;
    }

    /**
     * unread has only the getX form, like hasReply and showLikeAnim; there is no isUnread.
     */
    public boolean getUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean getHasReply() {
        return hasReply;
    }

    public void setHasReply(boolean hasReply) {
        this.hasReply = hasReply;
    }

    public String getFormmatedText() {
        return formmatedText;
    }

    public void setFormmatedText(String formmatedText) {
        this.formmatedText = formmatedText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getReTweetStatusId() {
        return reTweetStatusId;
    }

    public void setReTweetStatusId(long reTweetStatusId) {
        this.reTweetStatusId = reTweetStatusId;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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

    public String getTopicPicThumbnail() {
        return topicPicThumbnail;
    }

    public void setTopicPicThumbnail(String topicPicThumbnail) {
        this.topicPicThumbnail = topicPicThumbnail;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public String getTopicPicHead() {
        return topicPicHead;
    }

    public void setTopicPicHead(String topicPicHead) {
        this.topicPicHead = topicPicHead;
    }

    public String getTopicPicSmall() {
        return topicPicSmall;
    }

    public void setTopicPicSmall(String topicPicSmall) {
        this.topicPicSmall = topicPicSmall;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public String getTopicPicHd() {
        return topicPicHd;
    }

    public void setTopicPicHd(String topicPicHd) {
        this.topicPicHd = topicPicHd;
    }

    public String getTopicPicFirst() {
        return topicPicFirst;
    }

    public void setTopicPicFirst(String topicPicFirst) {
        this.topicPicFirst = topicPicFirst;
    }

    public int getDonateCount() {
        return donateCount;
    }

    public void setDonateCount(int donateCount) {
        this.donateCount = donateCount;
    }

    public int getDonateSnowCoin() {
        return donateSnowCoin;
    }

    public void setDonateSnowCoin(int donateSnowCoin) {
        this.donateSnowCoin = donateSnowCoin;
    }

    public String getFavount() {
        return favount;
    }

    public void setFavount(String favount) {
        this.favount = favount;
    }

    public String getPromotionPic() {
        return promotionPic;
    }

    public void setPromotionPic(String promotionPic) {
        this.promotionPic = promotionPic;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public void setPromotionUrl(String promotionUrl) {
        this.promotionUrl = promotionUrl;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public boolean getReward() {
        return reward;
    }

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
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

    public long getPaidMentionUserId() {
        return paidMentionUserId;
    }

    public void setPaidMentionUserId(long paidMentionUserId) {
        this.paidMentionUserId = paidMentionUserId;
    }

    public int getPaidMentionAmount() {
        return paidMentionAmount;
    }

    public void setPaidMentionAmount(int paidMentionAmount) {
        this.paidMentionAmount = paidMentionAmount;
    }

    public boolean getIsAnswer() {
        return isAnswer;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public boolean getIsRefused() {
        return isRefused;
    }

    public boolean isRefused() {
        return isRefused;
    }

    public void setIsRefused(boolean isRefused) {
        this.isRefused = isRefused;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getMarkDesc() {
        return markDesc;
    }

    public void setMarkDesc(String markDesc) {
        this.markDesc = markDesc;
    }

    public boolean getIsBonus() {
        return isBonus;
    }

    public boolean isBonus() {
        return isBonus;
    }

    public void setIsBonus(boolean isBonus) {
        this.isBonus = isBonus;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getTalkCount() {
        return talkCount;
    }

    public void setTalkCount(int talkCount) {
        this.talkCount = talkCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public boolean getLiked() {
        return liked;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean getShowLikeAnim() {
        return showLikeAnim;
    }

    public void setShowLikeAnim(boolean showLikeAnim) {
        this.showLikeAnim = showLikeAnim;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getPositionInRecommendTopicList() {
        return positionInRecommendTopicList;
    }

    public void setPositionInRecommendTopicList(String positionInRecommendTopicList) {
        this.positionInRecommendTopicList = positionInRecommendTopicList;
    }

    public boolean getIsSsMultiPic() {
        return isSsMultiPic;
    }

    public void setIsSsMultiPic(boolean isSsMultiPic) {
        this.isSsMultiPic = isSsMultiPic;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public long getGroupType() {
        return groupType;
    }

    public void setGroupType(long groupType) {
        this.groupType = groupType;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Reads the same object as the public card field, so setting either one changes what the other
     * returns.
     */
    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public Status getRetweetedStatus() {
        return retweetedStatus;
    }

    public void setRetweetedStatus(Status retweetedStatus) {
        this.retweetedStatus = retweetedStatus;
    }

    public List<PicSize> getPicSizes() {
        return picSizes;
    }

    public void setPicSizes(List<PicSize> picSizes) {
        this.picSizes = picSizes;
    }

    public List<Comment> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Comment> answers) {
        this.answers = answers;
    }

    public List<PaidMention> getPaidMention() {
        return paidMention;
    }

    public void setPaidMention(List<PaidMention> paidMention) {
        this.paidMention = paidMention;
    }

    public List<Comment> getExcellentComments() {
        return excellentComments;
    }

    public void setExcellentComments(List<Comment> excellentComments) {
        this.excellentComments = excellentComments;
    }

    public List<QuoteCards> getQuoteCards() {
        return quoteCards;
    }

    public void setQuoteCards(List<QuoteCards> quoteCards) {
        this.quoteCards = quoteCards;
    }

    public List<String> getReplyUserImages() {
        return replyUserImages;
    }

    public void setReplyUserImages(List<String> replyUserImages) {
        this.replyUserImages = replyUserImages;
    }

    public long getReplyUserCount() {
        return replyUserCount;
    }

    public void setReplyUserCount(long replyUserCount) {
        this.replyUserCount = replyUserCount;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Filled by Gson or the parcel. The DAO constructor never sets it, so a status rebuilt from
     * storage has it null.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    /**
     * The card's elements are Status objects, which Parcel can write, so recommendStatusCard can
     * join this status's parcel.
     */
    public RecommendCard<Status> getRecommendStatusCard() {
        return recommendStatusCard;
    }

    public void setRecommendStatusCard(RecommendCard<Status> recommendStatusCard) {
        this.recommendStatusCard = recommendStatusCard;
    }

    /**
     * Null until a list adapter sets it, and null on any copy made by Gson or from a Parcel, since
     * neither path touches this transient field.
     */
    public PreparedShowObj getPreparedShowObj() {
        return preparedShowObj;
    }

    /**
     * Replaces any earlier prepared texts; passing null clears them.
     */
    public void setPreparedShowObj(PreparedShowObj preparedShowObj) {
        this.preparedShowObj = preparedShowObj;
    }

    /**
     * Rebuilds a status by reading fields in exactly the order writeToParcel writes them. Parcel
     * data has no names, so one read out of place shifts every later field and yields wrong values
     * or types.
     */
    protected Status(Parcel in) {
        this.statusId = in.readLong();
        this.orderId = in.readLong();
        // -1 is the marker writeToParcel uses for a null date. Any other value is milliseconds
        // since the epoch; for example, 0 reads back as the epoch itself.
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        this.title = in.readString();
        this.text = in.readString();
        this.source = in.readString();
        this.sourceUrl = in.readString();
        this.target = in.readString();
        this.inReplyToStatusId = in.readLong();
        this.inReplyToUserId = in.readLong();
        this.inReplyToScreenName = in.readString();
        // Booleans travel as single bytes: writeToParcel puts 1 or 0, and any nonzero byte reads
        // back as true.
        this.favorited = in.readByte() != 0;
        this.truncated = in.readByte() != 0;
        this.thumbnailPic = in.readString();
        this.bmiddlePic = in.readString();
        this.originalPic = in.readString();
        this.andthumbPic = in.readString();
        this.commentsCount = in.readInt();
        this.retweetsCount = in.readInt();
        this.weixinRetweetCount = in.readInt();
        this.unread = in.readByte() != 0;
        this.hasReply = in.readByte() != 0;
        this.formmatedText = in.readString();
        this.description = in.readString();
        this.screenName = in.readString();
        this.userId = in.readLong();
        this.reTweetStatusId = in.readLong();
        this.blocked = in.readByte() != 0;
        this.pic = in.readString();
        this.topicTitle = in.readString();
        this.topicDesc = in.readString();
        this.topicPicThumbnail = in.readString();
        this.topicPic = in.readString();
        this.topicPicHead = in.readString();
        this.topicPicSmall = in.readString();
        // picType is an int between strings. Keep it in the same slot on both sides, or the
        // neighbouring string reads will misalign.
        this.picType = in.readInt();
        this.topicPicHd = in.readString();
        this.topicPicFirst = in.readString();
        this.donateCount = in.readInt();
        this.donateSnowCoin = in.readInt();
        this.favount = in.readString();
        this.promotionPic = in.readString();
        this.promotionUrl = in.readString();
        this.promotionId = in.readLong();
        this.reward = in.readByte() != 0;
        this.rewardCount = in.readInt();
        // rewardAmount is read as a long, matching writeLong; reading an int here would consume
        // only half of it.
        this.rewardAmount = in.readLong();
        this.rewardUserCount = in.readInt();
        this.paidMentionUserId = in.readLong();
        this.paidMentionAmount = in.readInt();
        this.isAnswer = in.readByte() != 0;
        this.isRefused = in.readByte() != 0;
        this.commentId = in.readLong();
        this.markDesc = in.readString();
        this.isBonus = in.readByte() != 0;
        this.isPrivate = in.readByte() != 0;
        this.talkCount = in.readInt();
        this.viewCount = in.readInt();
        this.liked = in.readByte() != 0;
        this.showLikeAnim = in.readByte() != 0;
        this.likeCount = in.readInt();
        this.positionInRecommendTopicList = in.readString();
        this.isSsMultiPic = in.readByte() != 0;
        this.timestamp = in.readLong();
        this.desc = in.readString();
        this.mark = in.readInt();
        this.groupType = in.readLong();
        // readParcelable needs a class loader that can find the app's model classes. A null
        // written by writeParcelable comes back as null.
        this.offer = in.readParcelable(Offer.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        this.card = in.readParcelable(Card.class.getClassLoader());
        // Recurses through Status's CREATOR for the retweeted status, which may in turn carry its
        // own.
        this.retweetedStatus = in.readParcelable(Status.class.getClassLoader());
        // createTypedArrayList rebuilds each element with the given CREATOR. A list written as
        // null comes back null, and an empty list comes back empty.
        this.picSizes = in.createTypedArrayList(PicSize.CREATOR);
        this.answers = in.createTypedArrayList(Comment.CREATOR);
        this.paidMention = in.createTypedArrayList(PaidMention.CREATOR);
        // excellentComments is the second Comment list, read after paidMention in the same place
        // it was written.
        this.excellentComments = in.createTypedArrayList(Comment.CREATOR);
        this.quoteCards = in.createTypedArrayList(QuoteCards.CREATOR);
        this.replyUserImages = in.createStringArrayList();
        // replyUserCount is a long, read right after the string list, as it was written.
        this.replyUserCount = in.readLong();
        this.from = in.readString();
        this.strategyId = in.readInt();
        this.unreadCount = in.readInt();
        // type, coverPic and recommendStatusCard are read after all the stored columns, matching
        // their place at the end of writeToParcel.
        this.type = in.readString();
        this.coverPic = in.readString();
        // RecommendCard then reads its elements with its own class loader. preparedShowObj is
        // never read, so it stays null.
        this.recommendStatusCard = in.readParcelable(RecommendCard.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the same sequence the Parcel constructor reads them. Any field
        // added, removed or retyped must change both methods at the same position.
        dest.writeLong(this.statusId);
        dest.writeLong(this.orderId);
        // A null createdAt is written as -1 so the reader can restore null; a set date is written
        // as its milliseconds.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.source);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.target);
        dest.writeLong(this.inReplyToStatusId);
        dest.writeLong(this.inReplyToUserId);
        dest.writeString(this.inReplyToScreenName);
        // true becomes byte 1 and false byte 0; the reader tests for nonzero.
        dest.writeByte(this.favorited ? (byte) 1 : (byte) 0);
        dest.writeByte(this.truncated ? (byte) 1 : (byte) 0);
        dest.writeString(this.thumbnailPic);
        dest.writeString(this.bmiddlePic);
        dest.writeString(this.originalPic);
        dest.writeString(this.andthumbPic);
        dest.writeInt(this.commentsCount);
        dest.writeInt(this.retweetsCount);
        dest.writeInt(this.weixinRetweetCount);
        dest.writeByte(this.unread ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasReply ? (byte) 1 : (byte) 0);
        dest.writeString(this.formmatedText);
        dest.writeString(this.description);
        dest.writeString(this.screenName);
        dest.writeLong(this.userId);
        dest.writeLong(this.reTweetStatusId);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeString(this.pic);
        dest.writeString(this.topicTitle);
        dest.writeString(this.topicDesc);
        dest.writeString(this.topicPicThumbnail);
        dest.writeString(this.topicPic);
        dest.writeString(this.topicPicHead);
        dest.writeString(this.topicPicSmall);
        dest.writeInt(this.picType);
        dest.writeString(this.topicPicHd);
        dest.writeString(this.topicPicFirst);
        dest.writeInt(this.donateCount);
        dest.writeInt(this.donateSnowCoin);
        dest.writeString(this.favount);
        dest.writeString(this.promotionPic);
        dest.writeString(this.promotionUrl);
        dest.writeLong(this.promotionId);
        dest.writeByte(this.reward ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rewardCount);
        dest.writeLong(this.rewardAmount);
        dest.writeInt(this.rewardUserCount);
        dest.writeLong(this.paidMentionUserId);
        dest.writeInt(this.paidMentionAmount);
        dest.writeByte(this.isAnswer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRefused ? (byte) 1 : (byte) 0);
        dest.writeLong(this.commentId);
        dest.writeString(this.markDesc);
        dest.writeByte(this.isBonus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPrivate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.talkCount);
        dest.writeInt(this.viewCount);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showLikeAnim ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likeCount);
        dest.writeString(this.positionInRecommendTopicList);
        dest.writeByte(this.isSsMultiPic ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timestamp);
        dest.writeString(this.desc);
        dest.writeInt(this.mark);
        dest.writeLong(this.groupType);
        // writeParcelable writes the object's class name before its fields, so the reader can find
        // its CREATOR. The flags are passed down unchanged.
        dest.writeParcelable(this.offer, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.card, flags);
        // A retweeted Status is written by its own writeToParcel through writeParcelable, nesting
        // one whole status inside this one.
        dest.writeParcelable(this.retweetedStatus, flags);
        // writeTypedList writes a count, then each element's fields without class names, which is
        // why the reader must name each list's CREATOR.
        dest.writeTypedList(this.picSizes);
        dest.writeTypedList(this.answers);
        dest.writeTypedList(this.paidMention);
        dest.writeTypedList(this.excellentComments);
        dest.writeTypedList(this.quoteCards);
        // replyUserImages goes as a string list and is read back with createStringArrayList.
        dest.writeStringList(this.replyUserImages);
        dest.writeLong(this.replyUserCount);
        dest.writeString(this.from);
        dest.writeInt(this.strategyId);
        dest.writeInt(this.unreadCount);
        // Not stored by the DAO but still parceled, so these survive a trip between screens.
        dest.writeString(this.type);
        dest.writeString(this.coverPic);
        // recommendStatusCard goes last. preparedShowObj is never written, so the rebuilt copy
        // starts without display texts.
        dest.writeParcelable(this.recommendStatusCard, flags);
    }

    /**
     * Parcel and readParcelable look up this static CREATOR field by name to rebuild statuses, and
     * newArray supplies typed arrays.
     */
    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    /**
     * Texts prepared for display once per status, so list rows don't parse HTML while scrolling.
     */
    public static class PreparedShowObj {
        /**
         * Filled by the adapters after the status is built; each field starts null.
         */
        public String createDateLabel;
        /**
         * Typed CharSequence rather than String, so a parsed HTML result, which can carry spans,
         * fits without being flattened to plain text.
         */
        public CharSequence textFromHtml;
        public CharSequence titleFromHtml;
        public String sourceLabel;
    }
}
