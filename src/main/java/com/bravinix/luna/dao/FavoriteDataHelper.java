/*
 * Stores favorited messages in the favoritesdb table, one row per message holding its numeric id
 * and its JSON text, and serves them through DataProvider at FAVORITE_CONTENT_URI. MessageBean
 * lists become ContentValues for one bulk insert, and single favorites are read back by message
 * id. getCursorLoader gives loaders every row in _ID order. deleteAll deletes directly in the
 * database under DataProvider.DBLock instead of through the provider.
 */
package com.bravinix.luna.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.utils.database.Column;
import com.bravinix.luna.utils.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDataHelper extends BaseDataHelper {
    public FavoriteDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.FAVORITE_CONTENT_URI;
    }

    /**
     * Puts only the message id and the full JSON; every other field of the bean lives inside that
     * JSON text.
     */
    private ContentValues getContentValues(MessageBean messageBean){
        ContentValues values = new ContentValues();
        values.put(FavoriteDB.ID,messageBean.getIdLong());
        values.put(FavoriteDB.JSON,messageBean.toJson());
        return values;
    }

    /**
     * Returns null when no favorite has this message id; with duplicate ids, only the first row
     * the cursor yields is used.
     */
    public MessageBean query(long id){
        MessageBean messageBean = null;
        // Filters on the stored message id column rather than _ID, using a bound argument.
        Cursor cursor = query(null, FavoriteDB.ID + "= ?", new String[] {String.valueOf(id)},null);
        if (cursor.moveToFirst()){
            messageBean =MessageBean.fromCursor(cursor);
        }
        // Closed before returning, since only the bean is handed back.
        cursor.close();
        return messageBean;
    }

    /**
     * Converts each bean in list order and passes one array to the inherited bulk insert; an empty
     * list yields a zero-length array.
     */
    public void bulkInsert(List<MessageBean> messageBeanList) {
        ArrayList<ContentValues> cvList = new ArrayList<>();
        for(MessageBean messageBean: messageBeanList) {
            ContentValues cv = getContentValues(messageBean);
            cvList.add(cv);
        }
        // Exact size, so toArray writes into this array instead of creating another.
        ContentValues[] cvs = new  ContentValues[cvList.size()];
        bulkInsert(cvList.toArray(cvs));
    }

    /**
     * Removes every favorite and returns the deleted row count. DBLock orders it with provider
     * calls, but no notifyChange is sent on the favorites URI.
     */
    public int deleteAll(){
        int row;
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper dbHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            row = db.delete(FavoriteDB.TABLE_NAME, null, null);
        }
        return row;
    }

    /**
     * Loads all columns of all rows, sorted by _ID ascending.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, null, null,
                FavoriteDB._ID + " ASC");
    }

    /**
     * Column names and schema for the favorites table, using the same layout as the messages
     * table; _ID comes from BaseColumns.
     */
    public static final class FavoriteDB implements BaseColumns {

        private FavoriteDB() {}

        public static final String TABLE_NAME = "favoritesdb";
        public static final String ID = "id";
        public static final String JSON = "json";
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(ID, Column.DataType.INTEGER)
                .addColumn(JSON, Column.DataType.TEXT);
    }
}
