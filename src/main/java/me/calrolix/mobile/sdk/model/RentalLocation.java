/*
 * Describes a rental location with its claims and vehicle type, filled by Gson and passed between
 * components as a Parcelable. The nested RentalClaim list and VehicleType are parceled inside it,
 * so a location carries its claims along with it.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class RentalLocation implements Parcelable {

    /**
     * This field has no SerializedName, so Gson uses the key "providerID" as it stands, unlike the
     * snake_case vehicle_type_id below.
     */
    public Integer providerID;

    @SerializedName("vehicle_type_id")
    public Integer vehicleTypeID;

    public Long id;
    public String name;
    public String address;
    public String city;
    public String state;
    /**
     * Starts empty because the Parcel constructor fills this same list through readTypedList with
     * RentalClaim.CREATOR.
     */
    public ArrayList<RentalClaim> claims = new ArrayList<>();
    @SerializedName("vehicle_type")
    public VehicleType vehicleType;

    public RentalLocation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeInteger(dest, this.providerID);
        ParcelableTools.writeInteger(dest, this.vehicleTypeID);
        ParcelableTools.writeString(dest, this.name);
        ParcelableTools.writeString(dest, this.address);
        ParcelableTools.writeString(dest, this.city);
        ParcelableTools.writeString(dest, this.state);
        ParcelableTools.writeTypedList(dest, this.claims);
        ParcelableTools.writeParcelable(dest, this.vehicleType);
        // id is written last, after the nested objects, and is read last in the constructor;
        // moving it on only one side would misalign the reads.
        ParcelableTools.writeLong(dest, this.id);
    }

    protected RentalLocation(Parcel in) {
        this.providerID = ParcelableTools.readInteger(in);
        this.vehicleTypeID = ParcelableTools.readInteger(in);
        this.name = ParcelableTools.readString(in);
        this.address = ParcelableTools.readString(in);
        this.city = ParcelableTools.readString(in);
        this.state = ParcelableTools.readString(in);
        ParcelableTools.readTypedList(in, this.claims, RentalClaim.CREATOR);
        this.vehicleType = ParcelableTools.readParcelable(in, VehicleType.class.getClassLoader());
        this.id = ParcelableTools.readLong(in);
    }

    public static final Parcelable.Creator<RentalLocation> CREATOR = new Parcelable.Creator<RentalLocation>() {
        @Override
        public RentalLocation createFromParcel(Parcel source) {
            return new RentalLocation(source);
        }

        @Override
        public RentalLocation[] newArray(int size) {
            return new RentalLocation[size];
        }
    };
}
