/*
 * Serves the single "photos" table of PhotoDataHelper's SQLite database through the
 * ContentResolver. Every query, insert, update and delete checks the table from the URI's last
 * path segment and uses one static helper. Writes that change rows notify observers. Queries
 * register their cursor on the URI, so loaders from getPhotoLoader re-query after those
 * notifications.
 */
package me.calrolix.mobile.sdk.photos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import io.vokal.db.util.ObjectCursorLoader;

import me.calrolix.mobile.sdk.model.Photo;

/**
 * Provides access to photo data for Calrolix applications.  This allows storage of photo
 * information on the local device along with the uri of the file for later upload.
 *
 */
public class PhotoProvider extends ContentProvider {

    /**
     * Static, so every provider instance in the process shares one database helper, created the
     * first time onCreate runs.
     */
    private static PhotoDataHelper mDb = null;

    /**
     * A positive claim id filters rows by claim_id. Zero or a negative id loads every photo.
     * Neither case sets a sort order.
     */
    public static ObjectCursorLoader<Photo> getPhotoLoader(Context aContext, long aClaimId) {
        ObjectCursorLoader<Photo> loader;

        if (aClaimId > 0) {
            String[] args = new String[1];
            args[0] = Long.toString(aClaimId);
            loader = new ObjectCursorLoader<>(aContext,
                            PhotoDataHelper.getPhotosUri(aContext),
                            null,
                            PhotoDataHelper.Photos.WHERE_CLAIM_ID,
                            args,
                            null,
                            PhotoDataHelper.Photos.CURSOR_CREATOR);
        } else {
            loader = new ObjectCursorLoader<>(aContext,
                            PhotoDataHelper.getPhotosUri(aContext),
                            PhotoDataHelper.Photos.CURSOR_CREATOR);
        }

        return loader;
    }

    @Override
    public boolean onCreate() {

        if (mDb == null) {
            mDb = new PhotoDataHelper(getContext());
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getTable(uri));
        // Strict mode makes the builder check the caller's selection against the table before
        // running the query.
        builder.setStrict(true);
        Cursor cursor = builder.query(mDb.getReadableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // Ties the cursor to this URI, so notifyChange calls from the write methods cause
            // observing loaders to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newRecord = null;

        // SQLiteDatabase.insert returns -1 on failure. A new row id such as 5 yields a URI ending
        // in "/photos/5", and only that URI is notified.
        long id = mDb.getWritableDatabase().insert(getTable(uri), null, values);

        if (id > 0) {
            newRecord = Uri.withAppendedPath(uri, Long.toString(id));
        }

        if (newRecord != null) {
            notifyChange(newRecord);
        }

        return newRecord;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int num = mDb.getWritableDatabase()
                        .delete(getTable(uri), selection, selectionArgs);

        if (num > 0) {
            notifyChange(uri);
        }

        return num;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The returned row count matters: Photos.save falls back to insert only when this returns
        // 0.
        int num = mDb.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);

        if (num > 0) {
            notifyChange(uri);
        }

        return num;
    }

    /**
     * Resolves the table for the given uri.
     *
     * @param aUri for the content accessed
     * @return table name
     */
    private static String getTable(Uri aUri) {
        // Only a URI whose last segment is exactly "photos" is accepted. For example,
        // ".../photos/5" throws IllegalArgumentException.
        String table = aUri.getLastPathSegment();
        if (!PhotoDataHelper.TABLE_PHOTOS.equals(table)) {
            throw new IllegalArgumentException("Unknown uri: " + aUri);
        }
        return table;
    }

    /**
     * Notify external listeners of a content change
     *
     * @param aUri for the content changed
     */
    private void notifyChange(Uri aUri) {
        getContext().getContentResolver().notifyChange(aUri, null);
    }
}
