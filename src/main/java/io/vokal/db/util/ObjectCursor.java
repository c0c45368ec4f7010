package io.vokal.db.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor that builds model objects from its rows with a {@link CursorCreator}.
 */
public class ObjectCursor<T> extends CursorWrapper {

    private final CursorCreator<T> mCreator;
    private final CursorGetter mGetter;

    public ObjectCursor(Cursor aCursor, CursorCreator<T> aCreator) {
        super(aCursor);
        mCreator = aCreator;
        mGetter = new CursorGetter(this);
    }

    /**
     * @return the model of the current row; the cursor must be on a row.
     */
    public T getModel() {
        return mCreator.createFromCursorGetter(mGetter);
    }

    /**
     * @return the models of every row, starting from the first whatever the current position;
     * the cursor is left after the last row.
     */
    public List<T> getList() {
        List<T> list = new ArrayList<>();
        if (moveToFirst()) {
            do {
                list.add(getModel());
            } while (moveToNext());
        }
        return list;
    }
}
