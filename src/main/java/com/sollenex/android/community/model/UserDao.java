/*
 * Maps User onto the USER table for greenDAO. Properties fixes each field's ordinal and column,
 * and createTable builds a matching schema. bindValues copies a User into an insert or update
 * statement, and readEntity fills a User from a cursor row. A null string is left unbound and so
 * stored as NULL. The verification badge list goes through UserVerifiedTypeListConverter, turned
 * into text on the way in and parsed back on the way out. showFollowedButton has no column, so a
 * user read back from this table always has it false.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.android.common.core.db.DatabaseManager;
import com.sollenex.android.converter.UserVerifiedTypeListConverter;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER": the users the app has seen (the signed-in user, followings, repliers).
 * Laid out as StatusDao is: ordinal, column position, cursor offset and bind index - 1 agree.
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * The table name, the same one the CREATE and DROP statements quote.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.
     */
    public static class Properties {
        /**
         * Ordinal 0, marked as the primary key and stored in the "_id" column rather than one
         * named after the field. Every other property's ordinal equals its column position in
         * createTable.
         */
        public final static Property UserId = new Property(0, long.class, "userId", true, "_id");
        public final static Property ScreenName = new Property(1, String.class, "screenName", false, "SCREEN_NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
        public final static Property Province = new Property(4, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(5, String.class, "city", false, "CITY");
        public final static Property ProfileImageUrl = new Property(6, String.class, "profileImageUrl", false, "PROFILE_IMAGE_URL");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property FollowersCount = new Property(8, int.class, "followersCount", false, "FOLLOWERS_COUNT");
        public final static Property FriendsCount = new Property(9, int.class, "friendsCount", false, "FRIENDS_COUNT");
        public final static Property StatusesCount = new Property(10, int.class, "statusesCount", false, "STATUSES_COUNT");
        public final static Property StockStatusCount = new Property(11, int.class, "stockStatusCount", false, "STOCK_STATUS_COUNT");
        public final static Property CubeCount = new Property(12, int.class, "cubeCount", false, "CUBE_COUNT");
        public final static Property CommonCount = new Property(13, int.class, "commonCount", false, "COMMON_COUNT");
        public final static Property Following = new Property(14, boolean.class, "following", false, "FOLLOWING");
        public final static Property FollowMe = new Property(15, boolean.class, "followMe", false, "FOLLOW_ME");
        public final static Property VerifiedRealName = new Property(16, boolean.class, "verifiedRealName", false, "VERIFIED_REAL_NAME");
        public final static Property VerifiedDescription = new Property(17, String.class, "verifiedDescription", false, "VERIFIED_DESCRIPTION");
        public final static Property NewVerifiedDescription = new Property(18, String.class, "newVerifiedDescription", false, "NEW_VERIFIED_DESCRIPTION");
        /**
         * Declared with String type because the column holds the converter's text form of the
         * badge list, not the list itself.
         */
        public final static Property VerifiedFlags = new Property(19, String.class, "verifiedFlags", false, "VERIFIED_FLAGS");
        public final static Property Recommend = new Property(20, String.class, "recommend", false, "RECOMMEND");
        public final static Property RecommendReason = new Property(21, String.class, "recommendReason", false, "RECOMMEND_REASON");
        public final static Property RecExtraMsg = new Property(22, String.class, "recExtraMsg", false, "REC_EXTRA_MSG");
    }

    /**
     * One converter instance per DAO, shared by bindValues and readEntity so that writing and
     * parsing use the same text format.
     */
    private final UserVerifiedTypeListConverter verifiedFlagsConverter = new UserVerifiedTypeListConverter();

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** The user DAO of the app's database session. */
    public static UserDao getInstance() {
        // Looks the DAO up through DatabaseManager's session on every call rather than keeping its
        // own copy.
        return DatabaseManager.getInstance().getDaoSession().getUserDao();
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is and no error is raised.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Booleans are stored as INTEGER NOT NULL holding 1 or 0, as are the int counts. "_id
        // INTEGER PRIMARY KEY" makes the user id SQLite's rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"SCREEN_NAME\" TEXT," + // 1: screenName
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"REMARK\" TEXT," + // 3: remark
                "\"PROVINCE\" TEXT," + // 4: province
                "\"CITY\" TEXT," + // 5: city
                "\"PROFILE_IMAGE_URL\" TEXT," + // 6: profileImageUrl
                "\"TYPE\" INTEGER NOT NULL ," + // 7: type
                "\"FOLLOWERS_COUNT\" INTEGER NOT NULL ," + // 8: followersCount
                "\"FRIENDS_COUNT\" INTEGER NOT NULL ," + // 9: friendsCount
                "\"STATUSES_COUNT\" INTEGER NOT NULL ," + // 10: statusesCount
                "\"STOCK_STATUS_COUNT\" INTEGER NOT NULL ," + // 11: stockStatusCount
                "\"CUBE_COUNT\" INTEGER NOT NULL ," + // 12: cubeCount
                "\"COMMON_COUNT\" INTEGER NOT NULL ," + // 13: commonCount
                "\"FOLLOWING\" INTEGER NOT NULL ," + // 14: following
                "\"FOLLOW_ME\" INTEGER NOT NULL ," + // 15: followMe
                "\"VERIFIED_REAL_NAME\" INTEGER NOT NULL ," + // 16: verifiedRealName
                "\"VERIFIED_DESCRIPTION\" TEXT," + // 17: verifiedDescription
                "\"NEW_VERIFIED_DESCRIPTION\" TEXT," + // 18: newVerifiedDescription
                "\"VERIFIED_FLAGS\" TEXT," + // 19: verifiedFlags
                "\"RECOMMEND\" TEXT," + // 20: recommend
                "\"RECOMMEND_REASON\" TEXT," + // 21: recommendReason
                "\"REC_EXTRA_MSG\" TEXT);"); // 22: recExtraMsg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /**
     * Stores the user, replacing the stored row of the same id: every user the API sends carries
     * its id, so there is no "new" user to insert apart from a stored one.
     */
    @Override
    public void save(User user) {
        // The whole row is replaced. A stored user with a remark, saved again from an API copy
        // whose remark is null, ends with a NULL remark. Fields are not merged.
        insertOrReplace(user);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Statements are reused across entities, and null strings below are skipped rather than
        // bound. Without clearing, a value bound for the previous user would stay in its slot and
        // be written into this user's row.
        stmt.clearBindings();
        // Bind positions start at 1, so each position is the property ordinal plus one. userId,
        // ordinal 0, binds at position 1.
        stmt.bindLong(1, entity.getUserId());
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(2, screenName);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(5, province);
        }
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(6, city);
        }
        String profileImageUrl = entity.getProfileImageUrl();
        if (profileImageUrl != null) {
            stmt.bindString(7, profileImageUrl);
        }
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getFollowersCount());
        stmt.bindLong(10, entity.getFriendsCount());
        stmt.bindLong(11, entity.getStatusesCount());
        stmt.bindLong(12, entity.getStockStatusCount());
        stmt.bindLong(13, entity.getCubeCount());
        stmt.bindLong(14, entity.getCommonCount());
        // Booleans bind as 1 or 0, matching the INTEGER columns that readEntity tests against
        // zero.
        stmt.bindLong(15, entity.isFollowing() ? 1L : 0L);
        stmt.bindLong(16, entity.isFollowMe() ? 1L : 0L);
        stmt.bindLong(17, entity.isVerifiedRealName() ? 1L : 0L);
        String verifiedDescription = entity.getVerifiedDescription();
        if (verifiedDescription != null) {
            stmt.bindString(18, verifiedDescription);
        }
        String newVerifiedDescription = entity.getNewVerifiedDescription();
        if (newVerifiedDescription != null) {
            stmt.bindString(19, newVerifiedDescription);
        }
        ArrayList<UserVerifiedType> verifiedFlags = entity.getVerifiedFlags();
        if (verifiedFlags != null) {
            // A null list leaves column 20 unbound, so it is stored as NULL. An empty list is
            // still passed through the converter, so the stored text differs from the null case.
            stmt.bindString(20, verifiedFlagsConverter.fromUserVerifiedTypes(verifiedFlags));
        }
        String recommend = entity.getRecommend();
        if (recommend != null) {
            stmt.bindString(21, recommend);
        }
        String recommendReason = entity.getRecommendReason();
        if (recommendReason != null) {
            stmt.bindString(22, recommendReason);
        }
        String recExtraMsg = entity.getRecExtraMsg();
        if (recExtraMsg != null) {
            stmt.bindString(23, recExtraMsg);
        }
    }

    /** Binds through the same code as the DatabaseStatement overload, so the two cannot drift apart. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at the offset itself.
        return cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        // Delegates to the filling overload, so both readEntity forms map columns the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Each field reads column offset plus its ordinal. With offset 0 the screen name is column
        // 1; in a query whose user columns start at 10, it is column 11. Strings check isNull
        // first so that NULL comes back as null.
        entity.setUserId(cursor.getLong(offset + 0));
        entity.setScreenName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProvince(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProfileImageUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setFollowersCount(cursor.getInt(offset + 8));
        entity.setFriendsCount(cursor.getInt(offset + 9));
        entity.setStatusesCount(cursor.getInt(offset + 10));
        entity.setStockStatusCount(cursor.getInt(offset + 11));
        entity.setCubeCount(cursor.getInt(offset + 12));
        entity.setCommonCount(cursor.getInt(offset + 13));
        // Stored 1 or 0, so any nonzero value reads as true.
        entity.setFollowing(cursor.getShort(offset + 14) != 0);
        entity.setFollowMe(cursor.getShort(offset + 15) != 0);
        entity.setVerifiedRealName(cursor.getShort(offset + 16) != 0);
        entity.setVerifiedDescription(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setNewVerifiedDescription(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // A NULL column gives a null list. Any text is handed to the converter to parse.
        entity.setVerifiedFlags(cursor.isNull(offset + 19) ? null : verifiedFlagsConverter.toUserVerifiedTypes(cursor.getString(offset + 19)));
        entity.setRecommend(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setRecommendReason(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRecExtraMsg(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Because _id is the rowid alias, the row id SQLite returns equals the userId that was
        // bound, so setting it here leaves the value unchanged.
        entity.setUserId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        if (entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // userId is a primitive long bound on every insert, so every entity carries its key.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run update statements for this entity as well as inserts.
        return true;
    }
}
