/*
 * Exposes four SQLite tables (messages, ats, comments, favorites) through one ContentProvider.
 * Each table has one directory URI and one MIME type, and matchTable resolves a URI to its table
 * name. Every operation takes the static DBLock and uses a single, lazily created DBHelper, and
 * the data helpers' deleteAll methods take the same lock and helper. Writes run inside a
 * transaction and then notify the URI. query registers that same URI on its cursor, so loaders
 * reload after a write.
 */
package com.bravinix.luna.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.bravinix.luna.LunaApplication;

/**
 * ContentProvider implementation.
 */
public class DataProvider extends ContentProvider {

    private static final String TAG = "DataProvider";

    public static final String SCHEME = "content://";

    public static final String AUTHORITY = "com.bravinix.luna.provider";

    public static final String PATH_MESSAGE = "/messages";

    public static final String PATH_AT = "/ats";

    public static final String PATH_COMMENT = "/comments";

    public static final String PATH_FAVORITE = "/favorites";

    private static final int MESSAGES = 0;

    private static final int ATS = 1;

    private static final int COMMENTS = 2;

    private static final int FAVORITES = 3;

    /**
     * Package-private so that the data helpers can serialize their direct deletes with provider
     * calls on the same monitor.
     */
    static final Object DBLock = new Object();

    public static final String MESSAGES_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.datacenter.luna.messages";

    public static final String ATS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.datacenter.luna.ats";

    public static final String COMMENTS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.datacenter.luna.comments";

    public static final String FAVORITE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.datacenter.luna.favorites";

    public static final Uri MESSAGES_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_MESSAGE);

    public static final Uri ATS_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_AT);

    public static final Uri COMMENTS_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_COMMENT);

    public static final Uri FAVORITE_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_FAVORITE);

    private static final UriMatcher mUriMatcher;

    private static DBHelper mDBHelper;

    /**
     * Opens the single database file, luna.db.
     */
    public static class DBHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "luna.db";

        /**
         * onCreate runs only when the file does not exist yet. With onUpgrade empty, raising this
         * number would leave existing tables as they are.
         */
        private static final int VERSION = 1;

        private DBHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only the first time the database is created; each helper's SQLiteTable builds
            // its own CREATE statement.
            AtDataHelper.AtsDBInfo.TABLE.create(db);
            MessageDataHelper.MessagesDBInfo.TABLE.create(db);
            CommentDataHelper.CommentsDBInfo.TABLE.create(db);
            FavoriteDataHelper.FavoriteDB.TABLE.create(db);
            // This table is created with raw SQL, and no URI in the matcher maps to it, so the
            // provider cannot reach it.
            String sql ="create table atusers_table(_id integer primary key autoincrement,accountid text,json text);";
            db.execSQL(sql);
            Log.e("createdb","createdb");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }


    static {
        // Only the exact directory paths match. A URI with an id appended, such as the one insert
        // returns, gets NO_MATCH and makes matchTable throw.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "messages", MESSAGES);
        mUriMatcher.addURI(AUTHORITY, "ats", ATS);
        mUriMatcher.addURI(AUTHORITY, "comments", COMMENTS);
        mUriMatcher.addURI(AUTHORITY,"favorites",FAVORITES);
    }

    /**
     * Shared by every data operation. An unknown URI throws IllegalArgumentException instead of
     * returning null, so no SQL ever runs against a null table.
     */
    private String matchTable(Uri uri) {
        String table = null;
        switch (mUriMatcher.match(uri)) {
            case MESSAGES:
                table = MessageDataHelper.MessagesDBInfo.TABLE_NAME;
                break;
            case ATS:
                table = AtDataHelper.AtsDBInfo.TABLE_NAME;
                break;
            case COMMENTS:
                table = CommentDataHelper.CommentsDBInfo.TABLE_NAME;
                break;
            case FAVORITES:
                table = FavoriteDataHelper.FavoriteDB.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /**
     * Created on first use with the application context. The check is not synchronized itself;
     * every shown caller invokes it while holding DBLock, which keeps the instance single.
     */
    public static DBHelper getDBHelper() {

        if (mDBHelper == null) {
            mDBHelper = new DBHelper(LunaApplication.getContext());
        }

        return mDBHelper;
    }

    /**
     * Does no database work here; the file is opened on the first query or write through
     * getDBHelper.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // The lock covers only building the cursor. The caller reads the rows afterwards, outside
        // the lock.
        synchronized (DBLock) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String table = matchTable(uri);
            qb.setTables(table);
            SQLiteDatabase db = getDBHelper().getReadableDatabase();
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the request URI, so a notifyChange on that URI from insert,
            // bulkInsert, delete or update makes observing loaders requery.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (mUriMatcher.match(uri)) {
            case MESSAGES:
                type = MESSAGES_CONTENT_TYPE;
                break;
            case ATS:
                type = ATS_CONTENT_TYPE;
                break;
            case COMMENTS:
                type = COMMENTS_CONTENT_TYPE;
                break;
            case FAVORITES:
                type = FAVORITE_CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        synchronized (DBLock) {
            String table = matchTable(uri);
            SQLiteDatabase db =
                    getDBHelper().getWritableDatabase();
            // db.insert returns -1 on failure, and an exception leaves the id at 0, so the check
            // below treats both as failure.
            long id = 0;
            db.beginTransaction();
            try {
                id = db.insert(table,null,values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                db.endTransaction();
            }
            // On success the new row URI is built by appending the row id, and listeners on the
            // table URI are notified.
            if (id > 0) {
                result = ContentUris.withAppendedId(uri, id);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }
        }
            // Reached only when no row id above 0 was produced; the caller gets SQLException, not
            // null.
            throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // stays negative when the insert fails
        int result = -1;
        synchronized (DBLock) {
            String table = matchTable(uri);
            SQLiteDatabase db =
                    getDBHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    // CONFLICT_IGNORE skips a row that breaks a table constraint without aborting
                    // the batch, and the _ID null-column hack lets an empty ContentValues still
                    // insert.
                    db.insertWithOnConflict(table, BaseColumns._ID, value, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
                // Sent before endTransaction commits. Any requery through query() waits on DBLock,
                // which is held until after the commit.
                getContext().getContentResolver().notifyChange(uri, null);
                // Counts the values passed in, not the rows stored. For example, three values with
                // one ignored by a conflict still return 3, and an empty array returns 0.
                result = values.length;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                db.endTransaction();
            }

        }

        // result is still -1 only if the loop or the commit step threw, in which case the
        // transaction was rolled back.
        if (result >= 0) {
            return result;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With no catch block, an exception rolls back the transaction and propagates to the
        // caller.
        int result = 0;
        synchronized (DBLock) {
            SQLiteDatabase db =
                    getDBHelper().getWritableDatabase();
            String table = matchTable(uri);
            db.beginTransaction();
            try {
                result = db.delete(table, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Notifies even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Replaced by the number of updated rows; -1 can never be returned, because a thrown
        // exception skips the return.
        int result = -1;
        synchronized (DBLock) {
            SQLiteDatabase db =
                    getDBHelper().getWritableDatabase();
            String table = matchTable(uri);
            db.beginTransaction();
            try {
                result = db.update(table, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Notifies even when zero rows matched the selection.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }
}
