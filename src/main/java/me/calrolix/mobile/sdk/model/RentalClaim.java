/*
 * Extends Claim with a rental photo set id and a repair status, both read from the JSON keys
 * shown.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class RentalClaim extends Claim {

    @SerializedName("claim_rental_photo_set_id")
    public long photoSetID;
    @SerializedName("rental_repair_status")
    public String rentalRepairStatus;

    public RentalClaim() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The parent's fields go first and the two new ones follow. The Parcel constructor calls
        // super(in) before reading them, so both sides line up.
        super.writeToParcel(dest, flags);

        ParcelableTools.writeLong(dest, this.photoSetID);
        ParcelableTools.writeString(dest, this.rentalRepairStatus);
    }

    protected RentalClaim(Parcel in) {
        super(in);

        this.photoSetID = ParcelableTools.readLong(in);
        this.rentalRepairStatus = ParcelableTools.readString(in);
    }

    public static final Parcelable.Creator<RentalClaim> CREATOR = new Parcelable.Creator<RentalClaim>() {
        @Override
        public RentalClaim createFromParcel(Parcel source) {
            return new RentalClaim(source);
        }

        @Override
        public RentalClaim[] newArray(int size) {
            return new RentalClaim[size];
        }
    };
}
