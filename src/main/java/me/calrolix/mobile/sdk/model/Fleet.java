/*
 * Fleet record parsed from JSON by Gson and carried between Android components as a Parcelable,
 * holding contact details, a provider id and a list of vehicle types. getVehicleTypeById searches
 * that list. The Parcel constructor and writeToParcel must keep the same field order.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class Fleet implements Parcelable {
    public Long id;

    public String name;

    public String code;

    public String email;

    @SerializedName("provider_id")
    public Long providerId;

    public String phone;

    public FleetProvider mFleetProvider;

    /**
     * Initialised here so the list already exists when the Parcel constructor body fills it with
     * readTypedList.
     */
    @SerializedName("vehicle_types")
    public ArrayList<VehicleType> vehicleTypes = new ArrayList<>();

    public Fleet() {
    }

    protected Fleet(Parcel in) {
        id = ParcelableTools.readLong(in);
        name = ParcelableTools.readString(in);
        code = ParcelableTools.readString(in);
        email = ParcelableTools.readString(in);
        providerId = ParcelableTools.readLong(in);
        phone = ParcelableTools.readString(in);
        ParcelableTools.readTypedList(in, vehicleTypes, VehicleType.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeLong(dest, id);
        ParcelableTools.writeString(dest, name);
        ParcelableTools.writeString(dest, code);
        ParcelableTools.writeString(dest, email);
        ParcelableTools.writeLong(dest, providerId);
        ParcelableTools.writeString(dest, phone);
        ParcelableTools.writeTypedList(dest, vehicleTypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Fleet> CREATOR = new Creator<Fleet>() {
        @Override
        public Fleet createFromParcel(Parcel in) {
            return new Fleet(in);
        }

        @Override
        public Fleet[] newArray(int size) {
            return new Fleet[size];
        }
    };

    /**
     * Linear scan that returns the first vehicle type whose id equals the argument by value, so
     * two distinct Long objects both holding 7 match. Returns null when nothing matches or the
     * list is empty.
     */
    public VehicleType getVehicleTypeById(Long vehicleTypeId) {
        for (VehicleType vt : vehicleTypes) {
            if (vt.id.equals(vehicleTypeId)) {
                return vt;
            }
        }
        return null;
    }
}
