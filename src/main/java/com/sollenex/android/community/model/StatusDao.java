/*
 * Maps Status entities to and from rows of the SQLite table STATUS on top of greenDAO's
 * AbstractDao, which decides when the methods below run. Writing goes through bindValues, which
 * puts each field into a prepared statement at index ordinal + 1. Reading goes through readKey and
 * the two readEntity methods, which pull column offset + ordinal from a cursor. The same 81-column
 * order is spelled out in Properties, the CREATE TABLE text, both bindValues overloads and both
 * readEntity methods, so any new or moved field must change in all of them together. Nested
 * objects and lists are flattened to TEXT by the converter fields on write and rebuilt by the same
 * instances on read, booleans travel as 1 or 0, and the Date travels as epoch milliseconds.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.android.converter.CardConverter;
import com.sollenex.android.converter.CommentListConverter;
import com.sollenex.android.converter.StatusConverter;
import com.sollenex.android.converter.OfferConverter;
import com.sollenex.android.converter.PaidMentionListConverter;
import com.sollenex.android.converter.PicSizeListConverter;
import com.sollenex.android.converter.QuoteCardsListConverter;
import com.sollenex.android.converter.ReplyUserImagesConverter;
import com.sollenex.android.converter.UserConverter;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STATUS".
*/
public class StatusDao extends AbstractDao<Status, Long> {

    /**
     * Table name exposed to greenDAO and to callers. createTable and dropTable write "STATUS"
     * literally instead of reading this constant, so renaming the table means editing all three
     * places.
     */
    public static final String TABLENAME = "STATUS";

    /**
     * Properties of entity Status.
    */
    public static class Properties {
        /**
         * Each Property takes an ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the cursor offset used by readEntity and, plus one, the bind index used
         * by bindValues. This is the only property flagged as primary key, and it maps to "_id",
         * the INTEGER PRIMARY KEY column, so the status id is SQLite's rowid for the row.
         */
        public final static Property StatusId = new Property(0, long.class, "statusId", true, "_id");
        /**
         * Ordinals must stay dense and in the same order as the CREATE TABLE columns. For example
         * ordinal 1 here is read at offset + 1 and bound at statement index 2; a gap or swap would
         * shift every later column.
         */
        public final static Property OrderId = new Property(1, long.class, "orderId", false, "ORDER_ID");
        /**
         * Declared as Date but kept in an INTEGER column. bindValues writes getTime() milliseconds
         * and readEntity wraps the long back into a new Date, so a Date of 1500 ms is stored as
         * 1500 and read back as an equal Date.
         */
        public final static Property CreatedAt = new Property(2, java.util.Date.class, "createdAt", false, "CREATED_AT");
        /**
         * String properties map to nullable TEXT columns and can be used in greenDAO query
         * conditions, for example Title.eq(value), which compares against the "TITLE" column named
         * here.
         */
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property Source = new Property(5, String.class, "source", false, "SOURCE");
        public final static Property SourceUrl = new Property(6, String.class, "sourceUrl", false, "SOURCE_URL");
        public final static Property Target = new Property(7, String.class, "target", false, "TARGET");
        /**
         * A primitive long kept in an INTEGER NOT NULL column, so "no reply target" can only be
         * expressed as some number such as 0, never as NULL.
         */
        public final static Property InReplyToStatusId = new Property(8, long.class, "inReplyToStatusId", false, "IN_REPLY_TO_STATUS_ID");
        public final static Property InReplyToUserId = new Property(9, long.class, "inReplyToUserId", false, "IN_REPLY_TO_USER_ID");
        public final static Property InReplyToScreenName = new Property(10, String.class, "inReplyToScreenName", false, "IN_REPLY_TO_SCREEN_NAME");
        /**
         * Boolean properties like this one live in INTEGER NOT NULL columns holding 1 for true and
         * 0 for false.
         */
        public final static Property Favorited = new Property(11, boolean.class, "favorited", false, "FAVORITED");
        public final static Property Truncated = new Property(12, boolean.class, "truncated", false, "TRUNCATED");
        public final static Property ThumbnailPic = new Property(13, String.class, "thumbnailPic", false, "THUMBNAIL_PIC");
        public final static Property BmiddlePic = new Property(14, String.class, "bmiddlePic", false, "BMIDDLE_PIC");
        public final static Property OriginalPic = new Property(15, String.class, "originalPic", false, "ORIGINAL_PIC");
        public final static Property AndthumbPic = new Property(16, String.class, "andthumbPic", false, "ANDTHUMB_PIC");
        public final static Property CommentsCount = new Property(17, int.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property RetweetsCount = new Property(18, int.class, "retweetsCount", false, "RETWEETS_COUNT");
        public final static Property WeixinRetweetCount = new Property(19, int.class, "weixinRetweetCount", false, "WEIXIN_RETWEET_COUNT");
        public final static Property Unread = new Property(20, boolean.class, "unread", false, "UNREAD");
        public final static Property HasReply = new Property(21, boolean.class, "hasReply", false, "HAS_REPLY");
        public final static Property FormmatedText = new Property(22, String.class, "formmatedText", false, "FORMMATED_TEXT");
        public final static Property Description = new Property(23, String.class, "description", false, "DESCRIPTION");
        public final static Property ScreenName = new Property(24, String.class, "screenName", false, "SCREEN_NAME");
        public final static Property UserId = new Property(25, long.class, "userId", false, "USER_ID");
        /**
         * A plain long id, stored independently of the RetweetedStatus text at ordinal 70; this
         * class writes and reads the two columns separately.
         */
        public final static Property ReTweetStatusId = new Property(26, long.class, "reTweetStatusId", false, "RE_TWEET_STATUS_ID");
        public final static Property Blocked = new Property(27, boolean.class, "blocked", false, "BLOCKED");
        public final static Property Pic = new Property(28, String.class, "pic", false, "PIC");
        public final static Property TopicTitle = new Property(29, String.class, "topicTitle", false, "TOPIC_TITLE");
        public final static Property TopicDesc = new Property(30, String.class, "topicDesc", false, "TOPIC_DESC");
        public final static Property TopicPicThumbnail = new Property(31, String.class, "topicPicThumbnail", false, "TOPIC_PIC_THUMBNAIL");
        public final static Property TopicPic = new Property(32, String.class, "topicPic", false, "TOPIC_PIC");
        public final static Property TopicPicHead = new Property(33, String.class, "topicPicHead", false, "TOPIC_PIC_HEAD");
        public final static Property TopicPicSmall = new Property(34, String.class, "topicPicSmall", false, "TOPIC_PIC_SMALL");
        public final static Property PicType = new Property(35, int.class, "picType", false, "PIC_TYPE");
        public final static Property TopicPicHd = new Property(36, String.class, "topicPicHd", false, "TOPIC_PIC_HD");
        public final static Property TopicPicFirst = new Property(37, String.class, "topicPicFirst", false, "TOPIC_PIC_FIRST");
        public final static Property DonateCount = new Property(38, int.class, "donateCount", false, "DONATE_COUNT");
        public final static Property DonateSnowCoin = new Property(39, int.class, "donateSnowCoin", false, "DONATE_SNOW_COIN");
        public final static Property Favount = new Property(40, String.class, "favount", false, "FAVOUNT");
        public final static Property PromotionPic = new Property(41, String.class, "promotionPic", false, "PROMOTION_PIC");
        public final static Property PromotionUrl = new Property(42, String.class, "promotionUrl", false, "PROMOTION_URL");
        public final static Property PromotionId = new Property(43, long.class, "promotionId", false, "PROMOTION_ID");
        public final static Property Reward = new Property(44, boolean.class, "reward", false, "REWARD");
        public final static Property RewardCount = new Property(45, int.class, "rewardCount", false, "REWARD_COUNT");
        public final static Property RewardAmount = new Property(46, long.class, "rewardAmount", false, "REWARD_AMOUNT");
        public final static Property RewardUserCount = new Property(47, int.class, "rewardUserCount", false, "REWARD_USER_COUNT");
        /**
         * Long user id kept apart from the PaidMention list at ordinal 73; each has its own column
         * and its own read and write step.
         */
        public final static Property PaidMentionUserId = new Property(48, long.class, "paidMentionUserId", false, "PAID_MENTION_USER_ID");
        public final static Property PaidMentionAmount = new Property(49, int.class, "paidMentionAmount", false, "PAID_MENTION_AMOUNT");
        public final static Property IsAnswer = new Property(50, boolean.class, "isAnswer", false, "IS_ANSWER");
        public final static Property IsRefused = new Property(51, boolean.class, "isRefused", false, "IS_REFUSED");
        public final static Property CommentId = new Property(52, long.class, "commentId", false, "COMMENT_ID");
        public final static Property MarkDesc = new Property(53, String.class, "markDesc", false, "MARK_DESC");
        public final static Property IsBonus = new Property(54, boolean.class, "isBonus", false, "IS_BONUS");
        public final static Property IsPrivate = new Property(55, boolean.class, "isPrivate", false, "IS_PRIVATE");
        public final static Property TalkCount = new Property(56, int.class, "talkCount", false, "TALK_COUNT");
        public final static Property ViewCount = new Property(57, int.class, "viewCount", false, "VIEW_COUNT");
        public final static Property Liked = new Property(58, boolean.class, "liked", false, "LIKED");
        public final static Property ShowLikeAnim = new Property(59, boolean.class, "showLikeAnim", false, "SHOW_LIKE_ANIM");
        public final static Property LikeCount = new Property(60, int.class, "likeCount", false, "LIKE_COUNT");
        /**
         * Stored as TEXT, so ordering a query on this column is text ordering: "10" sorts before
         * "9".
         */
        public final static Property PositionInRecommendTopicList = new Property(61, String.class, "positionInRecommendTopicList", false, "POSITION_IN_RECOMMEND_TOPIC_LIST");
        public final static Property IsSsMultiPic = new Property(62, boolean.class, "isSsMultiPic", false, "IS_SS_MULTI_PIC");
        /**
         * A plain long kept in its own NOT NULL column, separate from CreatedAt at ordinal 2,
         * which is nullable.
         */
        public final static Property Timestamp = new Property(63, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * "DESC" is an SQL keyword; it works as a column name only because createTable wraps every
         * name in double quotes.
         */
        public final static Property Desc = new Property(64, String.class, "desc", false, "DESC");
        public final static Property Mark = new Property(65, int.class, "mark", false, "MARK");
        public final static Property GroupType = new Property(66, long.class, "groupType", false, "GROUP_TYPE");
        /**
         * From here through ordinal 76, properties are declared as String because the column is
         * TEXT, while the entity field holds an object or list that a converter turns into that
         * text. The Property type reflects the column, not the Java field.
         */
        public final static Property Offer = new Property(67, String.class, "offer", false, "OFFER");
        /**
         * The whole User is kept as one TEXT value produced by userConverter.
         */
        public final static Property User = new Property(68, String.class, "user", false, "USER");
        public final static Property Card = new Property(69, String.class, "card", false, "CARD");
        /**
         * A complete Status nested inside a Status, written as text by a StatusConverter instead
         * of being stored as a separate row of this table.
         */
        public final static Property RetweetedStatus = new Property(70, String.class, "retweetedStatus", false, "RETWEETED_STATUS");
        /**
         * A List<PicSize> flattened into one TEXT value by picSizesConverter.
         */
        public final static Property PicSizes = new Property(71, String.class, "picSizes", false, "PIC_SIZES");
        public final static Property Answers = new Property(72, String.class, "answers", false, "ANSWERS");
        public final static Property PaidMention = new Property(73, String.class, "paidMention", false, "PAID_MENTION");
        public final static Property ExcellentComments = new Property(74, String.class, "excellentComments", false, "EXCELLENT_COMMENTS");
        public final static Property QuoteCards = new Property(75, String.class, "quoteCards", false, "QUOTE_CARDS");
        /**
         * A List<String> kept in a single TEXT column through replyUserImagesConverter.
         */
        public final static Property ReplyUserImages = new Property(76, String.class, "replyUserImages", false, "REPLY_USER_IMAGES");
        public final static Property ReplyUserCount = new Property(77, long.class, "replyUserCount", false, "REPLY_USER_COUNT");
        /**
         * "FROM" is an SQL keyword; the quoted name in createTable is what lets SQLite accept it
         * as a column.
         */
        public final static Property From = new Property(78, String.class, "from", false, "FROM");
        public final static Property StrategyId = new Property(79, int.class, "strategyId", false, "STRATEGY_ID");
        /**
         * Last ordinal, 80. A new property would take ordinal 81, become the 82nd column in CREATE
         * TABLE, bind at index 82 and be read at offset + 81.
         */
        public final static Property UnreadCount = new Property(80, int.class, "unreadCount", false, "UNREAD_COUNT");
    }

    /**
     * Converters are created once per DAO and reused for every row. Each pairs a from… method,
     * used by bindValues, with a to… method, used by readEntity, so the text written by one must
     * be readable by the other.
     */
    private final OfferConverter offerConverter = new OfferConverter();
    private final UserConverter userConverter = new UserConverter();
    private final CardConverter cardConverter = new CardConverter();
    /**
     * Named after the field it serves, not its type; it turns the nested retweeted Status into
     * text and back.
     */
    private final StatusConverter retweetedStatusConverter = new StatusConverter();
    private final PicSizeListConverter picSizesConverter = new PicSizeListConverter();
    /**
     * answers and excellentComments use two separate CommentListConverter instances of the same
     * class, one per column.
     */
    private final CommentListConverter answersConverter = new CommentListConverter();
    private final PaidMentionListConverter paidMentionConverter = new PaidMentionListConverter();
    private final CommentListConverter excellentCommentsConverter = new CommentListConverter();
    private final QuoteCardsListConverter quoteCardsConverter = new QuoteCardsListConverter();
    private final ReplyUserImagesConverter replyUserImagesConverter = new ReplyUserImagesConverter();

    /**
     * Constructor without a session; greenDAO builds the DAO from a DaoConfig that carries the
     * table and column metadata.
     */
    public StatusDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session variant; the DaoSession is passed on to AbstractDao unchanged.
     */
    public StatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "STATUS", so
        // running it against a database that already has the table succeeds without changing
        // anything instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every name is double-quoted so that keyword columns such as DESC and FROM are accepted
        // as identifiers. Primitive fields get NOT NULL columns because bindValues always binds
        // them. String, Date and converted fields stay nullable because bindValues skips them when
        // null. The trailing comments give each column's ordinal, which must match Properties.
        db.execSQL("CREATE TABLE " + constraint + "\"STATUS\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: statusId
                "\"ORDER_ID\" INTEGER NOT NULL ," + // 1: orderId
                "\"CREATED_AT\" INTEGER," + // 2: createdAt
                "\"TITLE\" TEXT," + // 3: title
                "\"TEXT\" TEXT," + // 4: text
                "\"SOURCE\" TEXT," + // 5: source
                "\"SOURCE_URL\" TEXT," + // 6: sourceUrl
                "\"TARGET\" TEXT," + // 7: target
                "\"IN_REPLY_TO_STATUS_ID\" INTEGER NOT NULL ," + // 8: inReplyToStatusId
                "\"IN_REPLY_TO_USER_ID\" INTEGER NOT NULL ," + // 9: inReplyToUserId
                "\"IN_REPLY_TO_SCREEN_NAME\" TEXT," + // 10: inReplyToScreenName
                "\"FAVORITED\" INTEGER NOT NULL ," + // 11: favorited
                "\"TRUNCATED\" INTEGER NOT NULL ," + // 12: truncated
                "\"THUMBNAIL_PIC\" TEXT," + // 13: thumbnailPic
                "\"BMIDDLE_PIC\" TEXT," + // 14: bmiddlePic
                "\"ORIGINAL_PIC\" TEXT," + // 15: originalPic
                "\"ANDTHUMB_PIC\" TEXT," + // 16: andthumbPic
                "\"COMMENTS_COUNT\" INTEGER NOT NULL ," + // 17: commentsCount
                "\"RETWEETS_COUNT\" INTEGER NOT NULL ," + // 18: retweetsCount
                "\"WEIXIN_RETWEET_COUNT\" INTEGER NOT NULL ," + // 19: weixinRetweetCount
                "\"UNREAD\" INTEGER NOT NULL ," + // 20: unread
                "\"HAS_REPLY\" INTEGER NOT NULL ," + // 21: hasReply
                "\"FORMMATED_TEXT\" TEXT," + // 22: formmatedText
                "\"DESCRIPTION\" TEXT," + // 23: description
                "\"SCREEN_NAME\" TEXT," + // 24: screenName
                "\"USER_ID\" INTEGER NOT NULL ," + // 25: userId
                "\"RE_TWEET_STATUS_ID\" INTEGER NOT NULL ," + // 26: reTweetStatusId
                "\"BLOCKED\" INTEGER NOT NULL ," + // 27: blocked
                "\"PIC\" TEXT," + // 28: pic
                "\"TOPIC_TITLE\" TEXT," + // 29: topicTitle
                "\"TOPIC_DESC\" TEXT," + // 30: topicDesc
                "\"TOPIC_PIC_THUMBNAIL\" TEXT," + // 31: topicPicThumbnail
                "\"TOPIC_PIC\" TEXT," + // 32: topicPic
                "\"TOPIC_PIC_HEAD\" TEXT," + // 33: topicPicHead
                "\"TOPIC_PIC_SMALL\" TEXT," + // 34: topicPicSmall
                "\"PIC_TYPE\" INTEGER NOT NULL ," + // 35: picType
                "\"TOPIC_PIC_HD\" TEXT," + // 36: topicPicHd
                "\"TOPIC_PIC_FIRST\" TEXT," + // 37: topicPicFirst
                "\"DONATE_COUNT\" INTEGER NOT NULL ," + // 38: donateCount
                "\"DONATE_SNOW_COIN\" INTEGER NOT NULL ," + // 39: donateSnowCoin
                "\"FAVOUNT\" TEXT," + // 40: favount
                "\"PROMOTION_PIC\" TEXT," + // 41: promotionPic
                "\"PROMOTION_URL\" TEXT," + // 42: promotionUrl
                "\"PROMOTION_ID\" INTEGER NOT NULL ," + // 43: promotionId
                "\"REWARD\" INTEGER NOT NULL ," + // 44: reward
                "\"REWARD_COUNT\" INTEGER NOT NULL ," + // 45: rewardCount
                "\"REWARD_AMOUNT\" INTEGER NOT NULL ," + // 46: rewardAmount
                "\"REWARD_USER_COUNT\" INTEGER NOT NULL ," + // 47: rewardUserCount
                "\"PAID_MENTION_USER_ID\" INTEGER NOT NULL ," + // 48: paidMentionUserId
                "\"PAID_MENTION_AMOUNT\" INTEGER NOT NULL ," + // 49: paidMentionAmount
                "\"IS_ANSWER\" INTEGER NOT NULL ," + // 50: isAnswer
                "\"IS_REFUSED\" INTEGER NOT NULL ," + // 51: isRefused
                "\"COMMENT_ID\" INTEGER NOT NULL ," + // 52: commentId
                "\"MARK_DESC\" TEXT," + // 53: markDesc
                "\"IS_BONUS\" INTEGER NOT NULL ," + // 54: isBonus
                "\"IS_PRIVATE\" INTEGER NOT NULL ," + // 55: isPrivate
                "\"TALK_COUNT\" INTEGER NOT NULL ," + // 56: talkCount
                "\"VIEW_COUNT\" INTEGER NOT NULL ," + // 57: viewCount
                "\"LIKED\" INTEGER NOT NULL ," + // 58: liked
                "\"SHOW_LIKE_ANIM\" INTEGER NOT NULL ," + // 59: showLikeAnim
                "\"LIKE_COUNT\" INTEGER NOT NULL ," + // 60: likeCount
                "\"POSITION_IN_RECOMMEND_TOPIC_LIST\" TEXT," + // 61: positionInRecommendTopicList
                "\"IS_SS_MULTI_PIC\" INTEGER NOT NULL ," + // 62: isSsMultiPic
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 63: timestamp
                "\"DESC\" TEXT," + // 64: desc
                "\"MARK\" INTEGER NOT NULL ," + // 65: mark
                "\"GROUP_TYPE\" INTEGER NOT NULL ," + // 66: groupType
                "\"OFFER\" TEXT," + // 67: offer
                "\"USER\" TEXT," + // 68: user
                "\"CARD\" TEXT," + // 69: card
                "\"RETWEETED_STATUS\" TEXT," + // 70: retweetedStatus
                "\"PIC_SIZES\" TEXT," + // 71: picSizes
                "\"ANSWERS\" TEXT," + // 72: answers
                "\"PAID_MENTION\" TEXT," + // 73: paidMention
                "\"EXCELLENT_COMMENTS\" TEXT," + // 74: excellentComments
                "\"QUOTE_CARDS\" TEXT," + // 75: quoteCards
                "\"REPLY_USER_IMAGES\" TEXT," + // 76: replyUserImages
                "\"REPLY_USER_COUNT\" INTEGER NOT NULL ," + // 77: replyUserCount
                "\"FROM\" TEXT," + // 78: from
                "\"STRATEGY_ID\" INTEGER NOT NULL ," + // 79: strategyId
                "\"UNREAD_COUNT\" INTEGER NOT NULL );"); // 80: unreadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, IF EXISTS is added so dropping a table that is not there does
        // nothing instead of raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATUS\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement with one entity. The statement's placeholders follow the
     * Properties order, so each bind index is the property ordinal plus one: ordinal 0 binds at 1
     * and ordinal 80 at 81.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Status entity) {
        // Statements are reused between rows, and a value bound at an index stays until cleared.
        // Without this step, a field that is null now would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // Index 1 is the _id column. The id is always bound, so SQLite stores the row under
        // exactly this value. A second plain insert with the same id fails on the primary key,
        // while greenDAO's insertOrReplace replaces the existing row.
        stmt.bindLong(1, entity.getStatusId());
        stmt.bindLong(2, entity.getOrderId());
 
        // A null createdAt leaves index 3 unbound, which stores NULL. Otherwise its epoch
        // milliseconds are stored, so a Date of 1000 ms becomes 1000.
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(3, createdAt.getTime());
        }
 
        // String fields follow one pattern: bind only when non-null, so null stays SQL NULL and
        // readEntity's isNull check returns it as null. An empty string is bound as it is and
        // reads back as "", not null.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(6, source);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(7, sourceUrl);
        }
 
        // Each bind uses a fixed index, not a running counter, so skipping a null string here does
        // not shift the unconditional long binds at 9 and 10 that follow.
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(8, target);
        }
        // Primitive longs are bound unconditionally; an unset 0 is stored as 0, not as NULL.
        stmt.bindLong(9, entity.getInReplyToStatusId());
        stmt.bindLong(10, entity.getInReplyToUserId());
 
        String inReplyToScreenName = entity.getInReplyToScreenName();
        if (inReplyToScreenName != null) {
            stmt.bindString(11, inReplyToScreenName);
        }
        // true is stored as 1L and false as 0L, matching readEntity's getShort(...) != 0 test.
        stmt.bindLong(12, entity.getFavorited() ? 1L: 0L);
        stmt.bindLong(13, entity.getTruncated() ? 1L: 0L);
 
        String thumbnailPic = entity.getThumbnailPic();
        if (thumbnailPic != null) {
            stmt.bindString(14, thumbnailPic);
        }
 
        String bmiddlePic = entity.getBmiddlePic();
        if (bmiddlePic != null) {
            stmt.bindString(15, bmiddlePic);
        }
 
        String originalPic = entity.getOriginalPic();
        if (originalPic != null) {
            stmt.bindString(16, originalPic);
        }
 
        String andthumbPic = entity.getAndthumbPic();
        if (andthumbPic != null) {
            stmt.bindString(17, andthumbPic);
        }
        // Counts are int in the entity and widened to long for binding. Reading uses getInt, so
        // any int value, negative ones included, round-trips unchanged.
        stmt.bindLong(18, entity.getCommentsCount());
        stmt.bindLong(19, entity.getRetweetsCount());
        stmt.bindLong(20, entity.getWeixinRetweetCount());
        stmt.bindLong(21, entity.getUnread() ? 1L: 0L);
        stmt.bindLong(22, entity.getHasReply() ? 1L: 0L);
 
        String formmatedText = entity.getFormmatedText();
        if (formmatedText != null) {
            stmt.bindString(23, formmatedText);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(24, description);
        }
 
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(25, screenName);
        }
        // userId is bound as a long even when 0; the NOT NULL column always gets a value.
        stmt.bindLong(26, entity.getUserId());
        stmt.bindLong(27, entity.getReTweetStatusId());
        stmt.bindLong(28, entity.getBlocked() ? 1L: 0L);
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(29, pic);
        }
 
        String topicTitle = entity.getTopicTitle();
        if (topicTitle != null) {
            stmt.bindString(30, topicTitle);
        }
 
        String topicDesc = entity.getTopicDesc();
        if (topicDesc != null) {
            stmt.bindString(31, topicDesc);
        }
 
        String topicPicThumbnail = entity.getTopicPicThumbnail();
        if (topicPicThumbnail != null) {
            stmt.bindString(32, topicPicThumbnail);
        }
 
        String topicPic = entity.getTopicPic();
        if (topicPic != null) {
            stmt.bindString(33, topicPic);
        }
 
        String topicPicHead = entity.getTopicPicHead();
        if (topicPicHead != null) {
            stmt.bindString(34, topicPicHead);
        }
 
        String topicPicSmall = entity.getTopicPicSmall();
        if (topicPicSmall != null) {
            stmt.bindString(35, topicPicSmall);
        }
        // picType is an int stored as it is; this class attaches no meaning to its values.
        stmt.bindLong(36, entity.getPicType());
 
        String topicPicHd = entity.getTopicPicHd();
        if (topicPicHd != null) {
            stmt.bindString(37, topicPicHd);
        }
 
        String topicPicFirst = entity.getTopicPicFirst();
        if (topicPicFirst != null) {
            stmt.bindString(38, topicPicFirst);
        }
        stmt.bindLong(39, entity.getDonateCount());
        stmt.bindLong(40, entity.getDonateSnowCoin());
 
        // favount is a String field, so it binds at 41 only when non-null, unlike its int
        // neighbours at 39 and 40.
        String favount = entity.getFavount();
        if (favount != null) {
            stmt.bindString(41, favount);
        }
 
        String promotionPic = entity.getPromotionPic();
        if (promotionPic != null) {
            stmt.bindString(42, promotionPic);
        }
 
        String promotionUrl = entity.getPromotionUrl();
        if (promotionUrl != null) {
            stmt.bindString(43, promotionUrl);
        }
        stmt.bindLong(44, entity.getPromotionId());
        stmt.bindLong(45, entity.getReward() ? 1L: 0L);
        stmt.bindLong(46, entity.getRewardCount());
        // rewardAmount is a long in the entity and is read back with getLong, unlike the int
        // counts around it, which are read with getInt.
        stmt.bindLong(47, entity.getRewardAmount());
        stmt.bindLong(48, entity.getRewardUserCount());
        stmt.bindLong(49, entity.getPaidMentionUserId());
        stmt.bindLong(50, entity.getPaidMentionAmount());
        stmt.bindLong(51, entity.getIsAnswer() ? 1L: 0L);
        stmt.bindLong(52, entity.getIsRefused() ? 1L: 0L);
        stmt.bindLong(53, entity.getCommentId());
 
        // markDesc is nullable text between two groups of always-bound primitives.
        String markDesc = entity.getMarkDesc();
        if (markDesc != null) {
            stmt.bindString(54, markDesc);
        }
        stmt.bindLong(55, entity.getIsBonus() ? 1L: 0L);
        stmt.bindLong(56, entity.getIsPrivate() ? 1L: 0L);
        stmt.bindLong(57, entity.getTalkCount());
        stmt.bindLong(58, entity.getViewCount());
        stmt.bindLong(59, entity.getLiked() ? 1L: 0L);
        stmt.bindLong(60, entity.getShowLikeAnim() ? 1L: 0L);
        stmt.bindLong(61, entity.getLikeCount());
 
        // positionInRecommendTopicList is text even though its neighbours are numbers and flags,
        // so it can be NULL while they cannot.
        String positionInRecommendTopicList = entity.getPositionInRecommendTopicList();
        if (positionInRecommendTopicList != null) {
            stmt.bindString(62, positionInRecommendTopicList);
        }
        stmt.bindLong(63, entity.getIsSsMultiPic() ? 1L: 0L);
        // timestamp is bound directly as a long, independent of createdAt at index 3.
        stmt.bindLong(64, entity.getTimestamp());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(65, desc);
        }
        // mark (int) and groupType (long) both land in INTEGER columns; the width difference only
        // shows on read, where mark uses getInt and groupType uses getLong.
        stmt.bindLong(66, entity.getMark());
        stmt.bindLong(67, entity.getGroupType());
 
        // Object-valued fields start here. Each non-null value is turned into a String by its
        // converter and bound as TEXT at ordinal + 1, so offer (ordinal 67) binds at 68. A null
        // value leaves the column NULL, and this code never hands null to a converter's from…
        // method.
        Offer offer = entity.getOffer();
        if (offer != null) {
            stmt.bindString(68, offerConverter.fromOffer(offer));
        }
 
        // A non-null User is serialized in full by userConverter; the stored text is whatever that
        // converter produces.
        User user = entity.getUser();
        if (user != null) {
            stmt.bindString(69, userConverter.fromUser(user));
        }
 
        Card card = entity.getCard();
        if (card != null) {
            stmt.bindString(70, cardConverter.fromCard(card));
        }
 
        // The nested Status goes through StatusConverter into one TEXT column; it is not inserted
        // as a row of its own.
        Status retweetedStatus = entity.getRetweetedStatus();
        if (retweetedStatus != null) {
            stmt.bindString(71, retweetedStatusConverter.fromStatus(retweetedStatus));
        }
 
        // Lists are bound whenever the list reference is non-null. An empty list is still passed
        // to the converter and stored as whatever text it returns, so empty and null end up as
        // different column values.
        List<PicSize> picSizes = entity.getPicSizes();
        if (picSizes != null) {
            stmt.bindString(72, picSizesConverter.fromPicSizes(picSizes));
        }
 
        // answers and excellentComments, below, share an element type but go through separate
        // converter instances.
        List<Comment> answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindString(73, answersConverter.fromComments(answers));
        }
 
        List<PaidMention> paidMention = entity.getPaidMention();
        if (paidMention != null) {
            stmt.bindString(74, paidMentionConverter.fromPaidMentions(paidMention));
        }
 
        List<Comment> excellentComments = entity.getExcellentComments();
        if (excellentComments != null) {
            stmt.bindString(75, excellentCommentsConverter.fromComments(excellentComments));
        }
 
        List<QuoteCards> quoteCards = entity.getQuoteCards();
        if (quoteCards != null) {
            stmt.bindString(76, quoteCardsConverter.fromQuoteCards(quoteCards));
        }
 
        // replyUserImages is a List<String> but still needs a converter because the column holds a
        // single TEXT value.
        List<String> replyUserImages = entity.getReplyUserImages();
        if (replyUserImages != null) {
            stmt.bindString(77, replyUserImagesConverter.fromReplyUserImages(replyUserImages));
        }
        // replyUserCount is bound right after replyUserImages: ordinal 77 gives index 78.
        stmt.bindLong(78, entity.getReplyUserCount());
 
        // from binds at 79 only when non-null; the column is the quoted "FROM".
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(79, from);
        }
        stmt.bindLong(80, entity.getStrategyId());
        // Last index, 81, for ordinal 80. The number of indices bound here must equal the column
        // count in createTable.
        stmt.bindLong(81, entity.getUnreadCount());
    }

    /**
     * Binds exactly the same values at the same indices as the DatabaseStatement overload above,
     * but on Android's SQLiteStatement directly. AbstractDao chooses which one runs, so any change
     * to one overload must be made the same way in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Status entity) {
        // Cleared first for the same reason as above: leftover bindings from an earlier row would
        // otherwise fill the indices skipped for null fields.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getStatusId());
        stmt.bindLong(2, entity.getOrderId());
 
        // Same Date handling: NULL when absent, otherwise epoch milliseconds at index 3.
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(6, source);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(7, sourceUrl);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(8, target);
        }
        stmt.bindLong(9, entity.getInReplyToStatusId());
        stmt.bindLong(10, entity.getInReplyToUserId());
 
        String inReplyToScreenName = entity.getInReplyToScreenName();
        if (inReplyToScreenName != null) {
            stmt.bindString(11, inReplyToScreenName);
        }
        // Flags use the same 1L/0L encoding as the other overload; changing it in only one
        // overload would make rows differ depending on which path wrote them.
        stmt.bindLong(12, entity.getFavorited() ? 1L: 0L);
        stmt.bindLong(13, entity.getTruncated() ? 1L: 0L);
 
        String thumbnailPic = entity.getThumbnailPic();
        if (thumbnailPic != null) {
            stmt.bindString(14, thumbnailPic);
        }
 
        String bmiddlePic = entity.getBmiddlePic();
        if (bmiddlePic != null) {
            stmt.bindString(15, bmiddlePic);
        }
 
        String originalPic = entity.getOriginalPic();
        if (originalPic != null) {
            stmt.bindString(16, originalPic);
        }
 
        String andthumbPic = entity.getAndthumbPic();
        if (andthumbPic != null) {
            stmt.bindString(17, andthumbPic);
        }
        stmt.bindLong(18, entity.getCommentsCount());
        stmt.bindLong(19, entity.getRetweetsCount());
        stmt.bindLong(20, entity.getWeixinRetweetCount());
        stmt.bindLong(21, entity.getUnread() ? 1L: 0L);
        stmt.bindLong(22, entity.getHasReply() ? 1L: 0L);
 
        String formmatedText = entity.getFormmatedText();
        if (formmatedText != null) {
            stmt.bindString(23, formmatedText);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(24, description);
        }
 
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(25, screenName);
        }
        stmt.bindLong(26, entity.getUserId());
        stmt.bindLong(27, entity.getReTweetStatusId());
        stmt.bindLong(28, entity.getBlocked() ? 1L: 0L);
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(29, pic);
        }
 
        String topicTitle = entity.getTopicTitle();
        if (topicTitle != null) {
            stmt.bindString(30, topicTitle);
        }
 
        String topicDesc = entity.getTopicDesc();
        if (topicDesc != null) {
            stmt.bindString(31, topicDesc);
        }
 
        String topicPicThumbnail = entity.getTopicPicThumbnail();
        if (topicPicThumbnail != null) {
            stmt.bindString(32, topicPicThumbnail);
        }
 
        String topicPic = entity.getTopicPic();
        if (topicPic != null) {
            stmt.bindString(33, topicPic);
        }
 
        String topicPicHead = entity.getTopicPicHead();
        if (topicPicHead != null) {
            stmt.bindString(34, topicPicHead);
        }
 
        String topicPicSmall = entity.getTopicPicSmall();
        if (topicPicSmall != null) {
            stmt.bindString(35, topicPicSmall);
        }
        stmt.bindLong(36, entity.getPicType());
 
        String topicPicHd = entity.getTopicPicHd();
        if (topicPicHd != null) {
            stmt.bindString(37, topicPicHd);
        }
 
        String topicPicFirst = entity.getTopicPicFirst();
        if (topicPicFirst != null) {
            stmt.bindString(38, topicPicFirst);
        }
        stmt.bindLong(39, entity.getDonateCount());
        stmt.bindLong(40, entity.getDonateSnowCoin());
 
        String favount = entity.getFavount();
        if (favount != null) {
            stmt.bindString(41, favount);
        }
 
        String promotionPic = entity.getPromotionPic();
        if (promotionPic != null) {
            stmt.bindString(42, promotionPic);
        }
 
        String promotionUrl = entity.getPromotionUrl();
        if (promotionUrl != null) {
            stmt.bindString(43, promotionUrl);
        }
        stmt.bindLong(44, entity.getPromotionId());
        stmt.bindLong(45, entity.getReward() ? 1L: 0L);
        stmt.bindLong(46, entity.getRewardCount());
        stmt.bindLong(47, entity.getRewardAmount());
        stmt.bindLong(48, entity.getRewardUserCount());
        stmt.bindLong(49, entity.getPaidMentionUserId());
        stmt.bindLong(50, entity.getPaidMentionAmount());
        stmt.bindLong(51, entity.getIsAnswer() ? 1L: 0L);
        stmt.bindLong(52, entity.getIsRefused() ? 1L: 0L);
        stmt.bindLong(53, entity.getCommentId());
 
        String markDesc = entity.getMarkDesc();
        if (markDesc != null) {
            stmt.bindString(54, markDesc);
        }
        stmt.bindLong(55, entity.getIsBonus() ? 1L: 0L);
        stmt.bindLong(56, entity.getIsPrivate() ? 1L: 0L);
        stmt.bindLong(57, entity.getTalkCount());
        stmt.bindLong(58, entity.getViewCount());
        stmt.bindLong(59, entity.getLiked() ? 1L: 0L);
        stmt.bindLong(60, entity.getShowLikeAnim() ? 1L: 0L);
        stmt.bindLong(61, entity.getLikeCount());
 
        String positionInRecommendTopicList = entity.getPositionInRecommendTopicList();
        if (positionInRecommendTopicList != null) {
            stmt.bindString(62, positionInRecommendTopicList);
        }
        stmt.bindLong(63, entity.getIsSsMultiPic() ? 1L: 0L);
        stmt.bindLong(64, entity.getTimestamp());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(65, desc);
        }
        stmt.bindLong(66, entity.getMark());
        stmt.bindLong(67, entity.getGroupType());
 
        // Converted fields follow the same rule as before: converter text when non-null, otherwise
        // left unbound as NULL.
        Offer offer = entity.getOffer();
        if (offer != null) {
            stmt.bindString(68, offerConverter.fromOffer(offer));
        }
 
        User user = entity.getUser();
        if (user != null) {
            stmt.bindString(69, userConverter.fromUser(user));
        }
 
        Card card = entity.getCard();
        if (card != null) {
            stmt.bindString(70, cardConverter.fromCard(card));
        }
 
        // The nested retweeted Status is serialized here exactly as in the other overload.
        Status retweetedStatus = entity.getRetweetedStatus();
        if (retweetedStatus != null) {
            stmt.bindString(71, retweetedStatusConverter.fromStatus(retweetedStatus));
        }
 
        List<PicSize> picSizes = entity.getPicSizes();
        if (picSizes != null) {
            stmt.bindString(72, picSizesConverter.fromPicSizes(picSizes));
        }
 
        List<Comment> answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindString(73, answersConverter.fromComments(answers));
        }
 
        List<PaidMention> paidMention = entity.getPaidMention();
        if (paidMention != null) {
            stmt.bindString(74, paidMentionConverter.fromPaidMentions(paidMention));
        }
 
        List<Comment> excellentComments = entity.getExcellentComments();
        if (excellentComments != null) {
            stmt.bindString(75, excellentCommentsConverter.fromComments(excellentComments));
        }
 
        List<QuoteCards> quoteCards = entity.getQuoteCards();
        if (quoteCards != null) {
            stmt.bindString(76, quoteCardsConverter.fromQuoteCards(quoteCards));
        }
 
        // replyUserImages goes through its converter at index 77, as above.
        List<String> replyUserImages = entity.getReplyUserImages();
        if (replyUserImages != null) {
            stmt.bindString(77, replyUserImagesConverter.fromReplyUserImages(replyUserImages));
        }
        stmt.bindLong(78, entity.getReplyUserCount());
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(79, from);
        }
        stmt.bindLong(80, entity.getStrategyId());
        // Final index 81 for unreadCount, keeping the count of bound indices equal to the 81
        // columns.
        stmt.bindLong(81, entity.getUnreadCount());
    }

    /**
     * The key is in the first column of the entity's block, so it is read at offset + 0. offset
     * lets greenDAO read an entity from a cursor whose columns for this table start later than
     * column 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Status from the cursor's current row by passing all 81 values positionally to
     * the Status constructor. The argument order must match that constructor's parameters exactly,
     * because many neighbours share a type and a swap would still compile.
     */
    @Override
    public Status readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so SQL NULL becomes Java null; primitive
        // columns are read directly because NOT NULL means they hold a value. Flags are read as
        // getShort(...) != 0: stored 1 gives true, 0 gives false, and any other nonzero value also
        // gives true.
        Status entity = new Status( //
            cursor.getLong(offset + 0), // statusId
            cursor.getLong(offset + 1), // orderId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // source
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sourceUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // target
            cursor.getLong(offset + 8), // inReplyToStatusId
            cursor.getLong(offset + 9), // inReplyToUserId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // inReplyToScreenName
            cursor.getShort(offset + 11) != 0, // favorited
            cursor.getShort(offset + 12) != 0, // truncated
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thumbnailPic
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // bmiddlePic
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // originalPic
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // andthumbPic
            cursor.getInt(offset + 17), // commentsCount
            cursor.getInt(offset + 18), // retweetsCount
            cursor.getInt(offset + 19), // weixinRetweetCount
            cursor.getShort(offset + 20) != 0, // unread
            cursor.getShort(offset + 21) != 0, // hasReply
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // formmatedText
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // description
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // screenName
            cursor.getLong(offset + 25), // userId
            cursor.getLong(offset + 26), // reTweetStatusId
            cursor.getShort(offset + 27) != 0, // blocked
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // pic
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // topicTitle
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // topicDesc
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // topicPicThumbnail
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // topicPic
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // topicPicHead
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // topicPicSmall
            cursor.getInt(offset + 35), // picType
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // topicPicHd
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // topicPicFirst
            cursor.getInt(offset + 38), // donateCount
            cursor.getInt(offset + 39), // donateSnowCoin
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // favount
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // promotionPic
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // promotionUrl
            cursor.getLong(offset + 43), // promotionId
            cursor.getShort(offset + 44) != 0, // reward
            cursor.getInt(offset + 45), // rewardCount
            cursor.getLong(offset + 46), // rewardAmount
            cursor.getInt(offset + 47), // rewardUserCount
            cursor.getLong(offset + 48), // paidMentionUserId
            cursor.getInt(offset + 49), // paidMentionAmount
            cursor.getShort(offset + 50) != 0, // isAnswer
            cursor.getShort(offset + 51) != 0, // isRefused
            cursor.getLong(offset + 52), // commentId
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // markDesc
            cursor.getShort(offset + 54) != 0, // isBonus
            cursor.getShort(offset + 55) != 0, // isPrivate
            cursor.getInt(offset + 56), // talkCount
            cursor.getInt(offset + 57), // viewCount
            cursor.getShort(offset + 58) != 0, // liked
            cursor.getShort(offset + 59) != 0, // showLikeAnim
            cursor.getInt(offset + 60), // likeCount
            cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61), // positionInRecommendTopicList
            cursor.getShort(offset + 62) != 0, // isSsMultiPic
            cursor.getLong(offset + 63), // timestamp
            cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64), // desc
            cursor.getInt(offset + 65), // mark
            cursor.getLong(offset + 66), // groupType
            cursor.isNull(offset + 67) ? null : offerConverter.toOffer(cursor.getString(offset + 67)), // offer
            cursor.isNull(offset + 68) ? null : userConverter.toUser(cursor.getString(offset + 68)), // user
            cursor.isNull(offset + 69) ? null : cardConverter.toCard(cursor.getString(offset + 69)), // card
            cursor.isNull(offset + 70) ? null : retweetedStatusConverter.toStatus(cursor.getString(offset + 70)), // retweetedStatus
            cursor.isNull(offset + 71) ? null : picSizesConverter.toPicSizes(cursor.getString(offset + 71)), // picSizes
            cursor.isNull(offset + 72) ? null : answersConverter.toComments(cursor.getString(offset + 72)), // answers
            cursor.isNull(offset + 73) ? null : paidMentionConverter.toPaidMentions(cursor.getString(offset + 73)), // paidMention
            cursor.isNull(offset + 74) ? null : excellentCommentsConverter.toComments(cursor.getString(offset + 74)), // excellentComments
            cursor.isNull(offset + 75) ? null : quoteCardsConverter.toQuoteCards(cursor.getString(offset + 75)), // quoteCards
            cursor.isNull(offset + 76) ? null : replyUserImagesConverter.toReplyUserImages(cursor.getString(offset + 76)), // replyUserImages
            cursor.getLong(offset + 77), // replyUserCount
            cursor.isNull(offset + 78) ? null : cursor.getString(offset + 78), // from
            cursor.getInt(offset + 79), // strategyId
            cursor.getInt(offset + 80) // unreadCount
        );
        return entity;
    }
     
    /**
     * Refreshes an existing Status in place from the cursor; greenDAO uses this form to reload an
     * object it already holds. Every field, the id included, is overwritten from the same offsets
     * used by the constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, Status entity, int offset) {
        // Setter order does not matter, but each offset must equal its property's ordinal.
        entity.setStatusId(cursor.getLong(offset + 0));
        entity.setOrderId(cursor.getLong(offset + 1));
        // A NULL CREATED_AT sets the field to null instead of leaving the old Date in place; the
        // same holds for each nullable text column below.
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSourceUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTarget(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setInReplyToStatusId(cursor.getLong(offset + 8));
        entity.setInReplyToUserId(cursor.getLong(offset + 9));
        entity.setInReplyToScreenName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Any nonzero stored value becomes true.
        entity.setFavorited(cursor.getShort(offset + 11) != 0);
        entity.setTruncated(cursor.getShort(offset + 12) != 0);
        entity.setThumbnailPic(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBmiddlePic(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setOriginalPic(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAndthumbPic(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCommentsCount(cursor.getInt(offset + 17));
        entity.setRetweetsCount(cursor.getInt(offset + 18));
        entity.setWeixinRetweetCount(cursor.getInt(offset + 19));
        entity.setUnread(cursor.getShort(offset + 20) != 0);
        entity.setHasReply(cursor.getShort(offset + 21) != 0);
        entity.setFormmatedText(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setDescription(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setScreenName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setUserId(cursor.getLong(offset + 25));
        entity.setReTweetStatusId(cursor.getLong(offset + 26));
        entity.setBlocked(cursor.getShort(offset + 27) != 0);
        entity.setPic(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setTopicTitle(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setTopicDesc(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setTopicPicThumbnail(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTopicPic(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setTopicPicHead(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setTopicPicSmall(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setPicType(cursor.getInt(offset + 35));
        entity.setTopicPicHd(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setTopicPicFirst(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setDonateCount(cursor.getInt(offset + 38));
        entity.setDonateSnowCoin(cursor.getInt(offset + 39));
        entity.setFavount(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setPromotionPic(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setPromotionUrl(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setPromotionId(cursor.getLong(offset + 43));
        entity.setReward(cursor.getShort(offset + 44) != 0);
        entity.setRewardCount(cursor.getInt(offset + 45));
        // rewardAmount is read with getLong to match its long field and its bindLong on write.
        entity.setRewardAmount(cursor.getLong(offset + 46));
        entity.setRewardUserCount(cursor.getInt(offset + 47));
        entity.setPaidMentionUserId(cursor.getLong(offset + 48));
        entity.setPaidMentionAmount(cursor.getInt(offset + 49));
        entity.setIsAnswer(cursor.getShort(offset + 50) != 0);
        entity.setIsRefused(cursor.getShort(offset + 51) != 0);
        entity.setCommentId(cursor.getLong(offset + 52));
        entity.setMarkDesc(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setIsBonus(cursor.getShort(offset + 54) != 0);
        entity.setIsPrivate(cursor.getShort(offset + 55) != 0);
        entity.setTalkCount(cursor.getInt(offset + 56));
        entity.setViewCount(cursor.getInt(offset + 57));
        entity.setLiked(cursor.getShort(offset + 58) != 0);
        entity.setShowLikeAnim(cursor.getShort(offset + 59) != 0);
        entity.setLikeCount(cursor.getInt(offset + 60));
        entity.setPositionInRecommendTopicList(cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61));
        entity.setIsSsMultiPic(cursor.getShort(offset + 62) != 0);
        entity.setTimestamp(cursor.getLong(offset + 63));
        entity.setDesc(cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64));
        entity.setMark(cursor.getInt(offset + 65));
        entity.setGroupType(cursor.getLong(offset + 66));
        // Converted fields are rebuilt as new objects on every refresh. The entity's previous
        // Offer, User and list instances are replaced, not updated.
        entity.setOffer(cursor.isNull(offset + 67) ? null : offerConverter.toOffer(cursor.getString(offset + 67)));
        entity.setUser(cursor.isNull(offset + 68) ? null : userConverter.toUser(cursor.getString(offset + 68)));
        entity.setCard(cursor.isNull(offset + 69) ? null : cardConverter.toCard(cursor.getString(offset + 69)));
        // The nested Status is rebuilt from its stored text by the same converter that wrote it.
        entity.setRetweetedStatus(cursor.isNull(offset + 70) ? null : retweetedStatusConverter.toStatus(cursor.getString(offset + 70)));
        entity.setPicSizes(cursor.isNull(offset + 71) ? null : picSizesConverter.toPicSizes(cursor.getString(offset + 71)));
        entity.setAnswers(cursor.isNull(offset + 72) ? null : answersConverter.toComments(cursor.getString(offset + 72)));
        entity.setPaidMention(cursor.isNull(offset + 73) ? null : paidMentionConverter.toPaidMentions(cursor.getString(offset + 73)));
        entity.setExcellentComments(cursor.isNull(offset + 74) ? null : excellentCommentsConverter.toComments(cursor.getString(offset + 74)));
        entity.setQuoteCards(cursor.isNull(offset + 75) ? null : quoteCardsConverter.toQuoteCards(cursor.getString(offset + 75)));
        entity.setReplyUserImages(cursor.isNull(offset + 76) ? null : replyUserImagesConverter.toReplyUserImages(cursor.getString(offset + 76)));
        // replyUserCount is a long in the entity and is read with getLong accordingly.
        entity.setReplyUserCount(cursor.getLong(offset + 77));
        entity.setFrom(cursor.isNull(offset + 78) ? null : cursor.getString(offset + 78));
        entity.setStrategyId(cursor.getInt(offset + 79));
        entity.setUnreadCount(cursor.getInt(offset + 80));
     }
    
    /**
     * Called by AbstractDao after an insert with the row id SQLite returned. Because _id is an
     * INTEGER PRIMARY KEY and bindValues always binds the id, that row id equals the bound
     * statusId: inserting id 42 yields rowId 42, which is written back.
     */
    @Override
    protected final Long updateKeyAfterInsert(Status entity, long rowId) {
        entity.setStatusId(rowId);
        return rowId;
    }
    
    /**
     * Returns the entity's id boxed as a Long. Only a null entity gives null; an entity whose id
     * was never set reports 0.
     */
    @Override
    public Long getKey(Status entity) {
        if(entity != null) {
            return entity.getStatusId();
        } else {
            return null;
        }
    }

    /**
     * Throws UnsupportedOperationException for every argument, including null, so this method
     * never reports whether a Status has a key.
     */
    @Override    
    public boolean hasKey(Status entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Returning true lets AbstractDao run updates on Status rows; those use bindValues for the
     * columns and getKey for the row to change.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
