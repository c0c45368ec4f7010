/*
 * Holds one A/B test as parsed from the API, including its nested variation, and makes it
 * Parcelable so it can travel inside Intents and Bundles.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * <p>
 *     Represents an AB Test for Calrolix returned from the api.
 * </p>
 */
public class ABTest implements Parcelable {

    public String           name;
    public boolean        enabled;
    public String       modelName;
    public ABTestVariation variation;

    public ABTest(){}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    protected ABTest(Parcel in) {
        name = ParcelableTools.readString(in);
        enabled = ParcelableTools.readBoolean(in);
        modelName = ParcelableTools.readString(in);
        variation = ParcelableTools.readParcelable(in, ABTestVariation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeString(dest, name);
        ParcelableTools.writeBoolean(dest, enabled);
        ParcelableTools.writeString(dest, modelName);
        ParcelableTools.writeParcelable(dest, variation);
    }

    /**
     * Required by Parcelable; the framework calls createFromParcel to rebuild an instance.
     */
    public static final Creator<ABTest> CREATOR = new Creator<ABTest>() {
        public ABTest createFromParcel(Parcel source) {
            return new ABTest(source);
        }

        public ABTest[] newArray(int size) {
            return new ABTest[size];
        }
    };
}
