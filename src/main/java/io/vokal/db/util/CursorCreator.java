/*
 * Contract for building an object of type T from a CursorGetter.
 */
package io.vokal.db.util;

public interface CursorCreator<T> {

    public T createFromCursorGetter(CursorGetter getter);
}
