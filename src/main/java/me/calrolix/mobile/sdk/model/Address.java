/*
 * Holds a postal address as five string fields and makes it Parcelable.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * <p>
 *     Represents an address.
 * </p>
 */
public class Address implements Parcelable {

    public String address;
    public String address1;
    public String city;
    public String state;
    public String zip_code;

    public Address(){}

    /**
     * Reads the five strings in the order writeToParcel writes them, address through zip_code.
     * Because all five are strings, swapping two lines would swap their values without any error.
     */
    protected Address(Parcel in) {
        address = ParcelableTools.readString(in);
        address1 = ParcelableTools.readString(in);
        city = ParcelableTools.readString(in);
        state = ParcelableTools.readString(in);
        zip_code = ParcelableTools.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeString(dest, address);
        ParcelableTools.writeString(dest, address1);
        ParcelableTools.writeString(dest, city);
        ParcelableTools.writeString(dest, state);
        ParcelableTools.writeString(dest, zip_code);
    }

    /**
     * Used by the framework to rebuild addresses from a Parcel and to allocate typed arrays.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
