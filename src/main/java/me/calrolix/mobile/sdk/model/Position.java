/*
 * Holds a shop's display address and carries it between Android components as a Parcelable.
 * writeToParcel stores the single field through ParcelableTools, and CREATOR rebuilds the object
 * through the Parcel constructor, which reads it back with the matching helper.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * A shop's location: the display address. The JSON key is the field name.
 */
public class Position implements Parcelable {
    public String address;

    public Position() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeString(dest, this.address);
    }

    protected Position(Parcel in) {
        // Must read the fields in the order writeToParcel wrote them. With one field, adding a
        // second means changing both methods together.
        this.address = ParcelableTools.readString(in);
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
