/*
 * Base class for the callback that DbHelper.query invokes with a result cursor. Subclasses
 * implement onNewCursor to walk the rows; the cursor is closed by query after onNewCursor returns,
 * so it must not be kept. The helpers read a column by name from the current row and return the
 * given default, or null in the short overloads, when the column is missing or the read throws.
 */
package com.evmetia.sdk.data.utils;

import android.database.Cursor;
import android.util.Log;

/**
 * Callback for the database query.
 */
public abstract class DbQueryHandler {

    public abstract void onNewCursor(Cursor cursor);

    public Integer getInt(Cursor cursor, String key, Integer def) {
        Integer value;
        try {
            // getColumnIndexOrThrow throws on an unknown column name, which the catch turns into
            // def plus an error log.
            value = cursor.getInt(cursor.getColumnIndexOrThrow(key));
        } catch (Exception e) {
            value = def;
            Log.e("DbQueryHandler", "Couldn't get value for " + key, e);
        }

        return value;
    }

    public Integer getInt(Cursor cursor, String key) {
        return getInt(cursor, key, null);
    }

    public String getString(Cursor cursor, String key, String def) {
        String value;
        try {
            value = cursor.getString(cursor.getColumnIndexOrThrow(key));
            // Unlike the numeric getters, an empty string is also replaced by def, so "" is never
            // returned unless def is "".
            if (value == null || value.length() == 0) {
                value = def;
            }
        } catch (Exception e) {
            value = def;
            Log.e("DbQueryHandler", "Couldn't get value for " + key, e);
        }

        return value;
    }

    public String getString(Cursor cursor, String key) {
        return getString(cursor, key, null);
    }

    public Double getDouble(Cursor cursor, String key, Double def) {
        Double value;
        try {
            value = cursor.getDouble(cursor.getColumnIndexOrThrow(key));
        } catch (Exception e) {
            value = def;
            Log.e("DbQueryHandler", "Couldn't get value for " + key, e);
        }

        return value;
    }

    public Double getDouble(Cursor cursor, String key) {
        return getDouble(cursor, key, null);
    }
}
