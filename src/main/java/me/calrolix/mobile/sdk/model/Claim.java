/*
 * Models a claim as received from the API, with Gson mapping snake_case JSON keys onto the
 * annotated fields. It is passed between components as a Parcelable. The parcel constructor and
 * writeToParcel handle the same 24 fields in the same order: nested objects go through their own
 * Parcelable code, and the two maps go through Java serialization. getStatus and getRating derive
 * display values from the nested rating and estimate.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * <p>
 *     A representation of a claim returned from the api.
 * </p>
 */
public class Claim implements Parcelable {

    public Long         id;
    @SerializedName("provider_id")
    public Long         providerId;
    @SerializedName("vehicle_type_id")
    public Long         vehicleTypeId;
    public User           user;
    public Vehicle     vehicle;
    public Estimate   estimate;
    @SerializedName("reason_code")
    public ReasonCode reasonCode;
    @SerializedName("rating")
    public Rating         rating;

    /**
     * Each list element is a map from Long keys to String values, and the whole list is serialized
     * as one value when parceled.
     */
    @SerializedName("overlays")
    public ArrayList<HashMap<Long, String>> overlayStatuses;
    public HashMap<Long, String>              photos;

    public boolean    lien;
    @SerializedName("can_view_estimate")
    public boolean    canViewEstimate;
    @SerializedName("prepayment_amount")
    public String     prepaymentAmount;
    @SerializedName("contact_phone")
    public String     contactPhone;
    public String     comments;
    @SerializedName("zip_code")
    public String     zipCode;
    @SerializedName("claim_number")
    public String     claimNumber;
    public String     status;
    public String     type;
    @SerializedName("logo_url")
    public String     logoUrl;

    public Date       created_at;
    public Date       updated_at;

    /**
     * Both values are filled from the running device when a Claim is built with new Claim(). The
     * parcel constructor replaces them with the written values, because field initializers run
     * before the constructor body.
     */
    public String     platform_version   = Build.VERSION.RELEASE;
    public String     platform_type      = "android";

    public Claim(){}

    /**
     * Any field added to the class must be read here and written in writeToParcel at the same
     * position. Otherwise every later field is read from the wrong slot.
     */
    protected Claim(Parcel in) {
        id = ParcelableTools.readLong(in);
        providerId = ParcelableTools.readLong(in);
        vehicleTypeId = ParcelableTools.readLong(in);
        user = ParcelableTools.readParcelable(in, User.class.getClassLoader());
        vehicle = ParcelableTools.readParcelable(in, Vehicle.class.getClassLoader());
        estimate = ParcelableTools.readParcelable(in, Estimate.class.getClassLoader());
        reasonCode = ParcelableTools.readParcelable(in, ReasonCode.class.getClassLoader());
        rating = ParcelableTools.readParcelable(in, Rating.class.getClassLoader());

        //todo: may need to make type safe
        overlayStatuses = (ArrayList<HashMap<Long, String>>) ParcelableTools.readSerializable(in);
        // The cast is unchecked. Because generics are erased, a map holding other key or value
        // types only fails when an entry is used.
        photos = (HashMap<Long, String>) ParcelableTools.readSerializable(in);

        lien = ParcelableTools.readBoolean(in);
        canViewEstimate = ParcelableTools.readBoolean(in);
        prepaymentAmount = ParcelableTools.readString(in);
        contactPhone = ParcelableTools.readString(in);
        comments = ParcelableTools.readString(in);
        zipCode = ParcelableTools.readString(in);
        claimNumber = ParcelableTools.readString(in);
        status = ParcelableTools.readString(in);
        type = ParcelableTools.readString(in);
        logoUrl = ParcelableTools.readString(in);
        created_at = ParcelableTools.readDate(in);
        updated_at = ParcelableTools.readDate(in);
        platform_version = ParcelableTools.readString(in);
        platform_type = ParcelableTools.readString(in);

    }

    /**
     * A rating takes precedence, so a claim with both a rating and an estimate reports RATED. With
     * neither it reports IN_PROGRESS; otherwise the estimate decides. The status string field is
     * not consulted.
     */
    public Status getStatus() {
        if (rating != null) {
            return Status.RATED;
        } if (estimate == null){
            return Status.IN_PROGRESS;
        } else {
            return estimate.getStatus();
        }
    }

    public int getRating(){
        // Returns -1 when there is no rating or the rating has no value; a stored rating of 4
        // returns 4.
        return (rating != null && rating.rating != null) ? rating.rating.intValue() : -1;
    }

    /**
     * The current claim status.
     */
    public enum Status {
        /**
         * Claim.getStatus picks RATED and IN_PROGRESS itself; every other value comes from
         * Estimate.getStatus.
         */
        IN_PROGRESS,
        SUBMITTED,
        WAIT_ON_PAY,
        FINISHED,
        CANCELLED,
        RATED,
        CLOSED_BY_CARRIER,
        CLOSED_NEXT_STEPS, INVALID
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeLong(dest, id);
        ParcelableTools.writeLong(dest, providerId);
        ParcelableTools.writeLong(dest, vehicleTypeId);
        ParcelableTools.writeParcelable(dest, user);
        ParcelableTools.writeParcelable(dest, vehicle);
        ParcelableTools.writeParcelable(dest, estimate);
        ParcelableTools.writeParcelable(dest, reasonCode);
        ParcelableTools.writeParcelable(dest, rating);
        ParcelableTools.writeSerializable(dest, overlayStatuses);
        ParcelableTools.writeSerializable(dest, photos);
        ParcelableTools.writeBoolean(dest, lien);
        ParcelableTools.writeBoolean(dest, canViewEstimate);
        ParcelableTools.writeString(dest, prepaymentAmount);
        ParcelableTools.writeString(dest, contactPhone);
        ParcelableTools.writeString(dest, comments);
        ParcelableTools.writeString(dest, zipCode);
        ParcelableTools.writeString(dest, claimNumber);
        ParcelableTools.writeString(dest, status);
        ParcelableTools.writeString(dest, type);
        ParcelableTools.writeString(dest, logoUrl);
        ParcelableTools.writeDate(dest, created_at);
        ParcelableTools.writeDate(dest, updated_at);
        ParcelableTools.writeString(dest, platform_version);
        ParcelableTools.writeString(dest, platform_type);
    }

    /**
     * Rebuilds a Claim from a Parcel through the protected constructor; newArray supplies typed
     * arrays.
     */
    public static final Creator<Claim> CREATOR = new Creator<Claim>() {
        public Claim createFromParcel(Parcel source) {
            return new Claim(source);
        }

        public Claim[] newArray(int size) {
            return new Claim[size];
        }
    };
}
