package io.vokal.db.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader whose results are {@link ObjectCursor}s built with the given
 * {@link CursorCreator}.
 */
public class ObjectCursorLoader<T> extends CursorLoader {

    private final CursorCreator<T> mCreator;

    public ObjectCursorLoader(Context aContext, Uri aUri, String[] aProjection, String aSelection,
                              String[] aSelectionArgs, String aSortOrder, CursorCreator<T> aCreator) {
        super(aContext, aUri, aProjection, aSelection, aSelectionArgs, aSortOrder);
        mCreator = aCreator;
    }

    /**
     * Loads every row and column of aUri.
     */
    public ObjectCursorLoader(Context aContext, Uri aUri, CursorCreator<T> aCreator) {
        this(aContext, aUri, null, null, null, null, aCreator);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        return cursor != null ? new ObjectCursor<>(cursor, mCreator) : null;
    }
}
