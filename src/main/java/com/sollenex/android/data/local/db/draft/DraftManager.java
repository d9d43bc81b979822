/*
 * Stores drafts in a DRAFT table that it creates itself in the app's shared database, using plain
 * SQL. Every public method goes through db(), which makes sure the table exists on the current
 * database before use. Rows come back newest first because AUTOINCREMENT ids grow with each
 * insert.
 */
package com.sollenex.android.data.local.db.draft;

import android.database.Cursor;

import com.sollenex.android.common.core.db.DatabaseManager;
import com.sollenex.android.community.model.Draft;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft box: unsent statuses, reposts and comments in the DRAFT table of the app's database,
 * newest first.
 */
public class DraftManager {

    static final String TABLE = "DRAFT";
    /**
     * The order of these columns fixes the bind indexes in saveDraft and the cursor indexes in
     * getDrafts; reordering it means changing both.
     */
    private static final String COLUMNS = "TITLE, TYPE, ORIGIN_TEXT, ORIGIN_IMAGE_URL, TEXT, IMAGE_NAME";

    private static DraftManager instance;
    /**
     * The database instance the CREATE TABLE last ran on; a different instance from
     * DatabaseManager makes db() run it again.
     */
    private Database tableReady;

    public static synchronized DraftManager getInstance() {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    /** The database, with the draft table made on first use (the database may be reopened). */
    private synchronized Database db() {
        Database db = DatabaseManager.getInstance().getDaoSession().getDatabase();
        // Compared by identity, so the create statement runs once per database object; IF NOT
        // EXISTS makes a repeat harmless.
        if (db != tableReady) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "TITLE TEXT, TYPE INTEGER, ORIGIN_TEXT TEXT, ORIGIN_IMAGE_URL TEXT, TEXT TEXT, IMAGE_NAME TEXT)");
            tableReady = db;
        }
        return db;
    }

    /** Stores the draft and gives it its id. */
    public long saveDraft(Draft draft) {
        DatabaseStatement insert = db().compileStatement(
                "INSERT INTO " + TABLE + " (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?)");
        try {
            bind(insert, 1, draft.getTitle());
            insert.bindLong(2, draft.getType());
            bind(insert, 3, draft.getOriginText());
            bind(insert, 4, draft.getOriginImageUrl());
            bind(insert, 5, draft.getText());
            bind(insert, 6, draft.getImageName());
            // executeInsert returns the new row's _id, which is also written back onto the draft.
            long id = insert.executeInsert();
            draft.setId(id);
            return id;
        } finally {
            // Closed even when binding or inserting throws.
            insert.close();
        }
    }

    private static void bind(DatabaseStatement statement, int index, String value) {
        // Null fields are stored as SQL NULL.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public List<Draft> getDrafts() {
        List<Draft> drafts = new ArrayList<>();
        // Column 0 is _id and columns 1 to 6 follow COLUMNS; _id DESC gives the latest saved draft
        // first.
        Cursor cursor = db().rawQuery("SELECT _id, " + COLUMNS + " FROM " + TABLE + " ORDER BY _id DESC", null);
        try {
            while (cursor.moveToNext()) {
                Draft draft = new Draft();
                draft.setId(cursor.getLong(0));
                draft.setTitle(cursor.getString(1));
                draft.setType(cursor.getInt(2));
                draft.setOriginText(cursor.getString(3));
                draft.setOriginImageUrl(cursor.getString(4));
                draft.setText(cursor.getString(5));
                draft.setImageName(cursor.getString(6));
                drafts.add(draft);
            }
        } finally {
            cursor.close();
        }
        return drafts;
    }

    public long getDraftCount() {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // COUNT(*) yields one row; 0 is returned if the cursor has none.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void deleteDraft(long draftId) {
        // The id is bound as a parameter; an unknown id deletes nothing.
        db().execSQL("DELETE FROM " + TABLE + " WHERE _id = ?", new Object[]{draftId});
    }
}
