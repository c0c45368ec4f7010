/*
 * Describes a set of rental photos tied to a user, a location, a vehicle and an agreement number.
 * Gson fills it from snake_case keys, and it is passed between components as a Parcelable.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class RentalPhotoSet implements Parcelable {

    public Long id;

    @SerializedName("user_id")
    public Integer userID;

    @SerializedName("rental_agreement_number")
    public String rentalAgreementNumber;

    @SerializedName("unit_type")
    public String unitType;

    @SerializedName("rental_location_id")
    public Integer rentalLocationID;

    /**
     * rentalVehicleID is a Long, while userID and rentalLocationID are Integer, and the parcel
     * helpers must match each type on both write and read.
     */
    @SerializedName("rental_vehicle_id")
    public Long rentalVehicleID;

    @SerializedName("rental_photo_set_type")
    public String rentalPhotoSetType;

    /**
     * Maps the JSON key "username" onto userName; comments and id use their own names as keys.
     */
    @SerializedName("username")
    public String userName;

    /**
     * Kept as the raw string from the JSON; nothing here parses it into a date.
     */
    @SerializedName("created_at")
    public String createdAt;

    public String comments;

    public RentalPhotoSet() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelableTools.writeInteger(dest, this.userID);
        ParcelableTools.writeInteger(dest, this.rentalLocationID);
        ParcelableTools.writeLong(dest, this.rentalVehicleID);
        ParcelableTools.writeString(dest, this.rentalPhotoSetType);
        ParcelableTools.writeString(dest, this.comments);
        ParcelableTools.writeLong(dest, this.id);
        ParcelableTools.writeString(dest, this.createdAt);
        ParcelableTools.writeString(dest, this.unitType);
        ParcelableTools.writeString(dest, this.userName);
        ParcelableTools.writeString(dest, this.rentalAgreementNumber);
    }

    protected RentalPhotoSet(Parcel in) {

        this.userID = ParcelableTools.readInteger(in);
        this.rentalLocationID = ParcelableTools.readInteger(in);
        this.rentalVehicleID = ParcelableTools.readLong(in);
        this.rentalPhotoSetType = ParcelableTools.readString(in);
        this.comments = ParcelableTools.readString(in);
        this.id = ParcelableTools.readLong(in);
        this.createdAt = ParcelableTools.readString(in);
        this.unitType = ParcelableTools.readString(in);
        this.userName = ParcelableTools.readString(in);
        this.rentalAgreementNumber = ParcelableTools.readString(in);
    }

    public static final Parcelable.Creator<RentalPhotoSet> CREATOR = new Parcelable.Creator<RentalPhotoSet>() {
        @Override
        public RentalPhotoSet createFromParcel(Parcel source) {
            return new RentalPhotoSet(source);
        }

        @Override
        public RentalPhotoSet[] newArray(int size) {
            return new RentalPhotoSet[size];
        }
    };
}
