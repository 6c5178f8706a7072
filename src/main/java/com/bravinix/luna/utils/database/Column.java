/*
 * Holds one column's name and SQL type for SQLiteTable, which writes the enum constant's name as
 * the type in its CREATE TABLE statement.
 */
package com.bravinix.luna.utils.database;

public class Column {
    public enum DataType {
        INTEGER, TEXT
    }

    private final String mColumnName;
    private final DataType mDataType;

    public Column(String columnName, DataType dataType) {
        mColumnName = columnName;
        mDataType = dataType;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public DataType getDataType() {
        return mDataType;
    }
}
