/*
 * Describes a rental vehicle by make, model, trim, VIN and year, filled by Gson and passed between
 * components as a Parcelable.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class RentalVehicle implements Parcelable {

    @SerializedName("provider_id")
    public Integer providerID;

    /**
     * rentalID is a String read from rental_id and is kept apart from the numeric id; the
     * unannotated fields use their own names as JSON keys.
     */
    @SerializedName("rental_id")
    public String rentalID;

    public Long id;
    public String make;
    public String model;
    public String trim;
    public String vin;
    /**
     * year is an Integer, so it stays null when the JSON has no year.
     */
    public Integer year;

    public RentalVehicle() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeInteger(dest, this.providerID);
        ParcelableTools.writeString(dest, this.rentalID);
        ParcelableTools.writeString(dest, this.make);
        ParcelableTools.writeString(dest, this.model);
        ParcelableTools.writeString(dest, this.trim);
        ParcelableTools.writeString(dest, this.vin);
        ParcelableTools.writeInteger(dest, this.year);
        ParcelableTools.writeLong(dest, this.id);
    }

    protected RentalVehicle(Parcel in) {
        this.providerID = ParcelableTools.readInteger(in);
        this.rentalID = ParcelableTools.readString(in);
        this.make = ParcelableTools.readString(in);
        this.model = ParcelableTools.readString(in);
        this.trim = ParcelableTools.readString(in);
        this.vin = ParcelableTools.readString(in);
        this.year = ParcelableTools.readInteger(in);
        this.id = ParcelableTools.readLong(in);
    }

    public static final Parcelable.Creator<RentalVehicle> CREATOR = new Parcelable.Creator<RentalVehicle>() {
        @Override
        public RentalVehicle createFromParcel(Parcel source) {
            return new RentalVehicle(source);
        }

        @Override
        public RentalVehicle[] newArray(int size) {
            return new RentalVehicle[size];
        }
    };
}
