package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * A shop's location: the display address and, optionally, its coordinates. The JSON keys are the
 * field names.
 */
public class Position implements Parcelable {
    public String address;
    public Double lat;
    public Double lng;

    public Position() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is address, lat, lng; the Parcel constructor reads them in the same order.
        ParcelableTools.writeString(dest, this.address);
        ParcelableTools.writeDouble(dest, this.lat);
        ParcelableTools.writeDouble(dest, this.lng);
    }

    protected Position(Parcel in) {
        this.address = ParcelableTools.readString(in);
        this.lat = ParcelableTools.readDouble(in);
        this.lng = ParcelableTools.readDouble(in);
    }

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
