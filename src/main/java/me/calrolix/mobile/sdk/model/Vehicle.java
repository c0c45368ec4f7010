package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * A vehicle looked up by VIN. make, model, trim, vin and year use their field names as JSON keys.
 */
public class Vehicle implements Parcelable {

    /**
     * How the VIN was entered; sent as the constant name in lower case.
     */
    public enum EntryMode {
        MANUAL
    }

    /**
     * 17 characters, digits and capital letters without I, O and Q.
     */
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    public String make;
    public String model;
    public String trim;
    public String vin;
    public Integer year;

    public Vehicle() {
    }

    /**
     * @return true if the cleaned VIN is 17 valid characters; false for null.
     */
    public static boolean validate(String aVin) {
        return aVin != null && VIN_PATTERN.matcher(cleanVin(aVin)).matches();
    }

    /**
     * @return the VIN trimmed and in upper case.
     */
    public static String cleanVin(String aVin) {
        return aVin.trim().toUpperCase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is make, model, trim, vin, year. The Parcel constructor must follow the same
        // order.
        ParcelableTools.writeString(dest, this.make);
        ParcelableTools.writeString(dest, this.model);
        ParcelableTools.writeString(dest, this.trim);
        ParcelableTools.writeString(dest, this.vin);
        ParcelableTools.writeInteger(dest, this.year);
    }

    protected Vehicle(Parcel in) {
        this.make = ParcelableTools.readString(in);
        this.model = ParcelableTools.readString(in);
        this.trim = ParcelableTools.readString(in);
        this.vin = ParcelableTools.readString(in);
        this.year = ParcelableTools.readInteger(in);
    }

    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
