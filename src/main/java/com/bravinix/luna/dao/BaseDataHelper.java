/*
 * Base for the data helpers. Each subclass names its collection through getContentUri, and query
 * and bulkInsert pass straight through the context's ContentResolver to that URI. Reads and writes
 * therefore reach DataProvider rather than the database directly.
 */
package com.bravinix.luna.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes one DataProvider collection through the content resolver.
 */
public abstract class BaseDataHelper {
    /**
     * Kept for the helper's lifetime, because every operation gets the content resolver from it.
     */
    private Context mContext;

    public BaseDataHelper(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract Uri getContentUri();

    public Cursor query(String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return mContext.getContentResolver().query(getContentUri(), projection, selection,
                selectionArgs, sortOrder);
    }

    public int bulkInsert(ContentValues[] values) {
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }
}
