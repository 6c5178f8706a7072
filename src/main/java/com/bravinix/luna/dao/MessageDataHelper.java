/*
 * Stores messages in the messagesdb table, one row per message holding its numeric id and its JSON
 * text, and serves them through DataProvider at MESSAGES_CONTENT_URI. Beans become ContentValues
 * that are sent in a single bulk insert, and one message is rebuilt at a time by id.
 * getCursorLoader feeds the whole table to loaders in _ID order. deleteAll empties the table
 * directly under DataProvider.DBLock, bypassing the provider.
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

/**
 * Helper class of MessagesDB
 */
public class MessageDataHelper extends BaseDataHelper {

    public MessageDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.MESSAGES_CONTENT_URI;
    }

    /**
     * Writes only two columns: the message id used for lookups, and the JSON text that carries the
     * rest of the bean.
     */
    private ContentValues getContentValues(MessageBean messageBean){
        ContentValues values = new ContentValues();
        values.put(MessagesDBInfo.ID,messageBean.getIdLong());
        values.put(MessagesDBInfo.JSON,messageBean.toJson());
        return values;
    }

    /**
     * Gives null when no stored message has this id; if the id appears more than once, only the
     * first row the cursor yields is used.
     */
    public MessageBean query(long id){
        MessageBean messageBean = null;
        // The filter is on the bean id column, not _ID, and the id is passed as a bound argument.
        Cursor cursor = query(null, MessagesDBInfo.ID + "= ?", new String[] {String.valueOf(id)},null);
        if (cursor.moveToFirst()){
            messageBean =MessageBean.fromCursor(cursor);
        }
        // Closed here because only the bean is returned.
        cursor.close();
        return messageBean;
    }

    /**
     * Each bean becomes one ContentValues, and all of them go to the inherited bulk insert in a
     * single call; an empty list sends a zero-length array.
     */
    public void bulkInsert(List<MessageBean> messageBeanList) {
        ArrayList<ContentValues> cvList = new ArrayList<>();
        for(MessageBean messageBean: messageBeanList) {
            ContentValues cv = getContentValues(messageBean);
            cvList.add(cv);
        }
        // Sized to the list, so toArray fills it instead of allocating.
        ContentValues[] cvs = new  ContentValues[cvList.size()];
        bulkInsert(cvList.toArray(cvs));
    }

    /**
     * Deletes all messages and returns how many rows went. Taking DBLock keeps it from
     * interleaving with provider work, but since the provider is skipped, loaders on the messages
     * URI get no change notification.
     */
    public int deleteAll(){
        int row;
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper dbHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            row = db.delete(MessagesDBInfo.TABLE_NAME, null, null);
        }
        return row;
    }

    /**
     * Uses no projection or selection, so every column and row is loaded, ordered by _ID
     * ascending.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, null, null,
                MessagesDBInfo._ID + " ASC");
    }

    /**
     * Column names and schema for the messages table; the provider's matcher uses TABLE_NAME, and
     * DBHelper creates the table through TABLE.
     */
    public static final class MessagesDBInfo implements BaseColumns {

        private MessagesDBInfo() {}

        public static final String TABLE_NAME = "messagesdb";
        public static final String ID = "id";
        public static final String JSON = "json";
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(ID, Column.DataType.INTEGER)
                .addColumn(JSON, Column.DataType.TEXT);
    }
}
