/*
 * Collects column definitions through chained addColumn calls, then builds one CREATE TABLE IF NOT
 * EXISTS statement from them and runs it.
 */
package com.bravinix.luna.utils.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * A table definition: an autoincrement _id key followed by the added columns.
 */
public class SQLiteTable {
    private final String mTableName;
    private final ArrayList<Column> mColumns = new ArrayList<Column>();

    public SQLiteTable(String tableName) {
        mTableName = tableName;
    }

    public SQLiteTable addColumn(String columnName, Column.DataType dataType) {
        mColumns.add(new Column(columnName, dataType));
        return this;
    }

    public void create(SQLiteDatabase db) {
        // For table t with columns a TEXT and b INTEGER, this builds "CREATE TABLE IF NOT EXISTS t
        // (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b INTEGER)". Because of IF NOT EXISTS,
        // columns added later never reach a table that already exists.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Column column : mColumns) {
            sql.append(", ").append(column.getColumnName()).append(' ').append(column.getDataType());
        }
        db.execSQL(sql.append(')').toString());
    }
}
