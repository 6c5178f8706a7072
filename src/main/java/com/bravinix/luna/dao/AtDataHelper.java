/*
 * Data helper for mentions. It reuses MessageDataHelper's handling but points it at the ats
 * content URI and the atsdb table. That table's columns reuse MessagesDBInfo's id and json names.
 * deleteAll goes straight to the database rather than through the content resolver.
 */
package com.bravinix.luna.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bravinix.luna.utils.database.Column;
import com.bravinix.luna.utils.database.SQLiteTable;

/**
 * Mentions are stored like home timeline messages, in their own table.
 */
public class AtDataHelper extends MessageDataHelper {
    public AtDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.ATS_CONTENT_URI;
    }

    @Override
    public int deleteAll() {
        int row;
        // Holds DataProvider.DBLock so the delete does not interleave with other database work
        // guarded by the same lock.
        synchronized (DataProvider.DBLock) {
            SQLiteDatabase db = DataProvider.getDBHelper().getWritableDatabase();
            row = db.delete(AtsDBInfo.TABLE_NAME, null, null);
        }
        return row;
    }

    public static final class AtsDBInfo implements BaseColumns {

        private AtsDBInfo() {}

        public static final String TABLE_NAME = "atsdb";
        /**
         * The column names come from MessagesDBInfo, so both tables share one row shape: an
         * integer id and the JSON text.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(MessagesDBInfo.ID, Column.DataType.INTEGER)
                .addColumn(MessagesDBInfo.JSON, Column.DataType.TEXT);
    }
}
