/*
 * Carries a single MobileVariable under the JSON key mobile_variable, and can pass it between
 * Android components as a Parcel that holds only that nested object.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class WrappedMobileVariable implements Parcelable {

    @SerializedName("mobile_variable")
    public MobileVariable mobileVariable;

    public WrappedMobileVariable() {}

    protected WrappedMobileVariable(Parcel in) {
        // Uses MobileVariable's class loader so the nested parcelable can be instantiated when the
        // parcel is read.
        mobileVariable = ParcelableTools.readParcelable(in, MobileVariable.class.getClassLoader());
    }

    public static final Creator<WrappedMobileVariable> CREATOR = new Creator<WrappedMobileVariable>() {
        @Override
        public WrappedMobileVariable createFromParcel(Parcel in) {
            return new WrappedMobileVariable(in);
        }

        @Override
        public WrappedMobileVariable[] newArray(int size) {
            return new WrappedMobileVariable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the only field; this must stay in step with the read in the Parcel constructor.
        ParcelableTools.writeParcelable(parcel, mobileVariable);
    }
}
