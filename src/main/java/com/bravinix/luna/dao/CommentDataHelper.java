/*
 * Stores comments in the table declared by CommentsDBInfo, one row per comment holding its numeric
 * id and its JSON text, and serves them through DataProvider at COMMENTS_CONTENT_URI. Lists of
 * beans become ContentValues for one bulk insert, and single beans are read back by id.
 * getCursorLoader hands the whole table to UI loaders in _ID order. deleteAll skips the provider
 * and deletes directly in the database while holding DataProvider.DBLock.
 */
package com.bravinix.luna.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.bravinix.luna.bean.CommentBean;
import com.bravinix.luna.utils.database.Column;
import com.bravinix.luna.utils.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class CommentDataHelper extends BaseDataHelper {
    public CommentDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.COMMENTS_CONTENT_URI;
    }

    /**
     * Only two columns are filled, so apart from the id the row keeps the bean solely as its JSON
     * text.
     */
    private ContentValues getContentValues(CommentBean commentBean){
        ContentValues values = new ContentValues();
        values.put(CommentsDBInfo.ID,commentBean.getIdLong());
        values.put(CommentsDBInfo.JSON,commentBean.toJson());
        return values;
    }

    /**
     * Returns null when no row carries this id; if several rows share it, only the first row the
     * cursor yields becomes a bean.
     */
    public CommentBean query(long id){
        CommentBean commentBean = null;
        // Filters on the stored bean id column, not on _ID, and passes the id as a bound argument.
        Cursor cursor = query(null, CommentsDBInfo.ID + "= ?", new String[] {String.valueOf(id)},null);
        if (cursor.moveToFirst()){
            commentBean = CommentBean.fromCursor(cursor);
        }
        // Closed here because only the built bean leaves this method.
        cursor.close();
        return commentBean;
    }

    /**
     * An empty list still calls the inherited bulk insert, with a zero-length array.
     */
    public void bulkInsert(List<CommentBean> commentBeanList) {
        ArrayList<ContentValues> cvList = new ArrayList<>();
        for(CommentBean commentBean:commentBeanList) {
            ContentValues cv = getContentValues(commentBean);
            cvList.add(cv);
        }
        // Sized exactly to the list, so toArray fills this array instead of allocating a new one.
        ContentValues[] cvs = new  ContentValues[cvList.size()];
        bulkInsert(cvList.toArray(cvs));
    }

    /**
     * Holds DBLock so this delete is ordered with the provider's own reads and writes. Because it
     * bypasses the provider, no change notification is sent on the comments URI.
     */
    public int deleteAll(){
        int row;
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper dbHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            row = db.delete(CommentsDBInfo.TABLE_NAME, null, null);
        }
        return row;
    }

    /**
     * Null projection and selection load every column of every row, ordered by _ID ascending.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, null, null,
                CommentsDBInfo._ID + " ASC");
    }

    /**
     * Column names and schema for the comments table; BaseColumns supplies the _ID name used for
     * sorting.
     */
    public static final class CommentsDBInfo implements BaseColumns {

        private CommentsDBInfo() {}
        public static final String TABLE_NAME = "commentsdb";
        public static final String ID = "id";
        public static final String JSON = "json";
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(ID, Column.DataType.INTEGER)
                .addColumn(JSON, Column.DataType.TEXT);
    }
}
