/*
 * Key and value pair parsed by Gson, with the key taken from the JSON field "datatype", and passed
 * between Android components as a Parcelable.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class MobileVariable implements Parcelable {
    @SerializedName("datatype")
    public String key;

    @SerializedName("value")
    public String value;

    public MobileVariable() {
    }

    /**
     * Reads key then value, the same order writeToParcel writes them; swapping either side would
     * swap the two strings on the receiving end.
     */
    protected MobileVariable(Parcel in) {
        key = ParcelableTools.readString(in);
        value = ParcelableTools.readString(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeString(dest, key);
        ParcelableTools.writeString(dest, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MobileVariable> CREATOR = new Creator<MobileVariable>() {
        @Override
        public MobileVariable createFromParcel(Parcel in) {
            return new MobileVariable(in);
        }

        @Override
        public MobileVariable[] newArray(int size) {
            return new MobileVariable[size];
        }
    };
}
