/*
 * Holds one variation of an A/B test, an id plus a name and a value, and writes it to and reads it
 * from a Parcel.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * <p>
 *     Represents an AB Test Variation for Calrolix returned from the api.
 * </p>
 */
public class ABTestVariation implements Parcelable {

    /**
     * The id is boxed, so it can be null as well as set.
     */
    public Long id;
    public String name;
    public String value;

    public ABTestVariation(){}

    /**
     * The field order here must match writeToParcel: id, then name, then value.
     */
    protected ABTestVariation(Parcel in) {
        id = ParcelableTools.readLong(in);
        name = ParcelableTools.readString(in);
        value = ParcelableTools.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeLong(dest, id);
        ParcelableTools.writeString(dest, name);
        ParcelableTools.writeString(dest, value);
    }

    public static final Creator<ABTestVariation> CREATOR = new Creator<ABTestVariation>() {
        public ABTestVariation createFromParcel(Parcel source) {
            return new ABTestVariation(source);
        }

        public ABTestVariation[] newArray(int size) {
            return new ABTestVariation[size];
        }
    };
}
