/*
 * Pairs a code with its translated text and makes the pair Parcelable.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * <p>
 *     Represents a translation for a specific code.
 * </p>
 */
public class DynamicString implements Parcelable  {

    public String code;
    public String string;

    public DynamicString(){}

    /**
     * Reads the code and then the string. Both are strings, so an order that differs from
     * writeToParcel would swap them without any error.
     */
    protected DynamicString(Parcel in) {
        code = ParcelableTools.readString(in);
        string = ParcelableTools.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeString(dest, code);
        ParcelableTools.writeString(dest, string);
    }

    public static final Creator<DynamicString> CREATOR = new Creator<DynamicString>() {
        public DynamicString createFromParcel(Parcel source) {
            return new DynamicString(source);
        }

        public DynamicString[] newArray(int size) {
            return new DynamicString[size];
        }
    };
}
