/*
 * Null-aware read/write pairs for Parcel. Each writer first emits a presence byte, 1 for a value
 * and 0 for null, and writes the value only when it is present. The matching reader checks that
 * byte before reading anything else. Reads must follow the same order and types as the writes,
 * because a Parcel stores no field names. A mismatched pair shifts every read after it.
 */
package me.calrolix.mobile.sdk.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Convenience functions for Parcelable.
 */
public class ParcelableTools {
    public static void writeString(Parcel dest, String string) {
        // Without the flag, a null boxed value could not be unboxed for the primitive write, and a
        // reader could not tell a missing value from a present one.
        dest.writeByte((byte) (string == null ? 0 : 1));
        if (string != null)
            dest.writeString(string);
    }

    public static String readString(Parcel source) {
        return source.readByte() == 1 ? source.readString() : null;
    }

    public static void writeLong(Parcel dest, Long l) {
        dest.writeByte((byte) (l == null ? 0 : 1));
        if (l != null)
            dest.writeLong(l);
    }

    public static Long readLong(Parcel source) {
        return source.readByte() == 1 ? source.readLong() : null;
    }

    public static void writeFloat(Parcel dest, Float f) {
        dest.writeByte((byte) (f == null ? 0 : 1));
        if (f != null)
            dest.writeFloat(f);
    }

    public static Float readFloat(Parcel source) {
        return source.readByte() == 1 ? source.readFloat() : null;
    }

    public static void writeParcelable(Parcel dest, Parcelable p) {
        dest.writeByte((byte) (p == null ? 0 : 1));
        if (p != null)
            dest.writeParcelable(p, 0);
    }

    /**
     * The caller's assignment fixes T. The loader must be able to resolve the class that was
     * written.
     */
    public static <T extends Parcelable> T readParcelable(Parcel source, ClassLoader loader) {
        return source.readByte() == 1 ? source.<T>readParcelable(loader) : null;
    }

    public static void writeInteger(Parcel dest, Integer i) {
        dest.writeByte((byte) (i == null ? 0 : 1));
        if (i != null)
            dest.writeInt(i);
    }

    public static Integer readInteger(Parcel source) {
        return source.readByte() == 1 ? source.readInt() : null;
    }

    public static void writeDouble(Parcel dest, Double d) {
        dest.writeByte((byte) (d == null ? 0 : 1));
        if (d != null)
            dest.writeDouble(d);
    }

    public static Double readDouble(Parcel source) {
        return source.readByte() == 1 ? source.readDouble() : null;
    }

    public static <T extends Parcelable> void writeTypedList(Parcel dest, List<T> l) {
        dest.writeByte((byte) (l == null ? 0 : 1));
        if (l != null)
            dest.writeTypedList(l);
    }

    /**
     * When the flag is 0, the caller's list is left untouched rather than cleared or set to null.
     * Callers must set up the list they expect before calling.
     */
    public static <T> void readTypedList(Parcel source, List<T> l, Parcelable.Creator<T> c) {
        if (source.readByte() == 1)
            source.readTypedList(l, c);
    }

    public static void writeSerializable(Parcel dest, Serializable s) {
        dest.writeByte((byte) (s == null ? 0 : 1));
        if (s != null) {
            dest.writeSerializable(s);
        }
    }

    public static Serializable readSerializable(Parcel source) {
        return source.readByte() == 1 ? source.readSerializable() : null;
    }

    /**
     * Dates travel as epoch milliseconds, so a value written by writeDate reads back as an equal
     * Date.
     */
    public static Date readDate(Parcel source) {
        return source.readByte() == 1 ? new Date(source.readLong()) : null;
    }

    public static void writeDate(Parcel dest, Date date) {
        dest.writeByte((byte) (date == null ? 0 : 1));
        if (date != null) {
            dest.writeLong(date.getTime());
        }
    }

    /**
     * A primitive boolean cannot be null, so no presence flag is written. The single byte is the
     * value itself, and readBoolean treats any non-zero byte as true.
     */
    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeByte((byte)(value ? 1 : 0));
    }

    public static boolean readBoolean(Parcel in) {
        return in.readByte() != 0;
    }
}
