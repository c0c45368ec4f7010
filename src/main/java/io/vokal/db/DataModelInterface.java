/*
 * Contract for models that create or upgrade their SQLite table and fill ContentValues.
 */
package io.vokal.db;

import android.content.ContentValues;

public interface DataModelInterface {

    public SQLiteTable onTableCreate(SQLiteTable.Builder builder);

    public SQLiteTable onTableUpgrade(SQLiteTable.Upgrader upgrader, int oldVersion);

    void populateContentValues(ContentValues values);
}
