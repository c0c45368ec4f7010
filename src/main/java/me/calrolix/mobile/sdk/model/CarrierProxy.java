/*
 * Holds a carrier proxy provider's name and id and makes them Parcelable.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * <p>
 *     Represents a carrier proxy provider.
 * </p>
 */
public class CarrierProxy implements Parcelable {

    public CarrierProxy(){}

    public String provider_name;
    public Long provider_id;

    /**
     * Reads the name and then the id, matching writeToParcel; changing the order on one side
     * without the other corrupts both values.
     */
    protected CarrierProxy(Parcel in) {
        provider_name = ParcelableTools.readString(in);
        provider_id = ParcelableTools.readLong(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeString(dest, provider_name);
        ParcelableTools.writeLong(dest, provider_id);
    }

    public static final Creator<CarrierProxy> CREATOR = new Creator<CarrierProxy>() {
        public CarrierProxy createFromParcel(Parcel source) {
            return new CarrierProxy(source);
        }

        public CarrierProxy[] newArray(int size) {
            return new CarrierProxy[size];
        }
    };
}
