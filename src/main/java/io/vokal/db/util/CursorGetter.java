package io.vokal.db.util;

import android.database.Cursor;

/**
 * Reads the values of a cursor's current row by column name. A missing column throws
 * IllegalArgumentException; SQL NULL reads as the cursor gives it (null or 0).
 */
public class CursorGetter {

    private final Cursor mCursor;

    CursorGetter(Cursor aCursor) {
        mCursor = aCursor;
    }

    public String getString(String aColumn) {
        return mCursor.getString(mCursor.getColumnIndexOrThrow(aColumn));
    }

    public int getInt(String aColumn) {
        return mCursor.getInt(mCursor.getColumnIndexOrThrow(aColumn));
    }

    public long getLong(String aColumn) {
        return mCursor.getLong(mCursor.getColumnIndexOrThrow(aColumn));
    }
}
