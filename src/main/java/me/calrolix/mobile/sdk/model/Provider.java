/*
 * Describes a provider as received from the API through Gson and passed between Android components
 * as a Parcelable. Gson fills the public fields by their SerializedName keys. writeToParcel
 * flattens them into a Parcel, and the Parcel constructor rebuilds them in the same order, so any
 * added field must be written and read at the same position. canChoosePayout reads the nested
 * SettlementOptions to tell whether a payout choice is offered.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class Provider implements Parcelable {
    public Long id;
    public String name;
    public String description;
    public String address1;
    public String city;
    public String state;
    @SerializedName("zip_code")
    public String zipCode;
    public String phone;
    @SerializedName("carrier_phone")
    public String carrierPhone;
    @SerializedName("logo_url")
    public String logoUrl;
    @SerializedName("app_logo_url")
    public String appLogoUrl;
    @SerializedName("signature_required")
    public boolean signatureRequired;
    @SerializedName("settlement_options")
    public SettlementOptions settlementOptions;
    @SerializedName("max_photos")
    public Integer maxPhotos = 10;
    @SerializedName("nps_show_comment_threshold")
    public Integer npsShowCommentThreshold = 9;
    @SerializedName("additional_photos_count")
    public Integer additionalPhotosCount = 3;
    @SerializedName("client_application_strings")
    public ArrayList<DynamicString> clientApplicationString = new ArrayList<>();
    @SerializedName("carrier_proxies")
    public ArrayList<CarrierProxy> carrierProxies = new ArrayList<>();
    @SerializedName("mobile_variables")
    public ArrayList<WrappedMobileVariable> mobileVariables = new ArrayList<>();
    @SerializedName("vehicle_type")
    public VehicleType vehicleType;
    @SerializedName("nps_after_photos")
    public boolean npsAfterPhotos;

    /**
     * Needed explicitly because declaring the Parcel constructor removes the implicit default one;
     * Gson builds instances through it, which is why the field defaults survive missing JSON keys.
     */
    public Provider() {
    }

    /**
     * True when EFT or check is enabled. Shop alone gives false, and a missing settlementOptions
     * gives false, which matches SettlementOptions.hasPayoutOption.
     */
    public boolean canChoosePayout() {
        return (settlementOptions != null && (settlementOptions.eft || settlementOptions.check));
    }

    @Override
    public String toString() {
        // Example output: "name: id=5, options=CHECK:EFT, strings=2". The options part comes from
        // SettlementOptions.toString, and a null list counts as 0 strings.
        return String.format("%s: id=%d, options=%s, strings=%d", name, id, settlementOptions, clientApplicationString != null ? clientApplicationString.size() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeLong(dest, this.id);
        ParcelableTools.writeString(dest, this.name);
        ParcelableTools.writeString(dest, this.description);
        ParcelableTools.writeString(dest, this.address1);
        ParcelableTools.writeString(dest, this.city);
        ParcelableTools.writeString(dest, this.state);
        ParcelableTools.writeString(dest, this.zipCode);
        ParcelableTools.writeString(dest, this.phone);
        ParcelableTools.writeString(dest, this.carrierPhone);
        ParcelableTools.writeString(dest, this.logoUrl);
        ParcelableTools.writeString(dest, this.appLogoUrl);
        ParcelableTools.writeInteger(dest, this.maxPhotos);
        ParcelableTools.writeInteger(dest, this.npsShowCommentThreshold);
        ParcelableTools.writeInteger(dest, this.additionalPhotosCount);
        ParcelableTools.writeBoolean(dest, this.signatureRequired);
        ParcelableTools.writeParcelable(dest, this.settlementOptions);
        ParcelableTools.writeTypedList(dest, this.clientApplicationString);
        ParcelableTools.writeTypedList(dest, this.carrierProxies);
        ParcelableTools.writeTypedList(dest, this.mobileVariables);
        ParcelableTools.writeParcelable(dest, this.vehicleType);
        ParcelableTools.writeBoolean(dest, this.npsAfterPhotos);
    }

    protected Provider(Parcel in) {
        this.id = ParcelableTools.readLong(in);
        this.name = ParcelableTools.readString(in);
        this.description = ParcelableTools.readString(in);
        this.address1 = ParcelableTools.readString(in);
        this.city = ParcelableTools.readString(in);
        this.state = ParcelableTools.readString(in);
        this.zipCode = ParcelableTools.readString(in);
        this.phone = ParcelableTools.readString(in);
        this.carrierPhone = ParcelableTools.readString(in);
        this.logoUrl = ParcelableTools.readString(in);
        this.appLogoUrl = ParcelableTools.readString(in);
        this.maxPhotos = ParcelableTools.readInteger(in);
        this.npsShowCommentThreshold = ParcelableTools.readInteger(in);
        this.additionalPhotosCount = ParcelableTools.readInteger(in);
        this.signatureRequired = ParcelableTools.readBoolean(in);
        this.settlementOptions = ParcelableTools.readParcelable(in, SettlementOptions.class.getClassLoader());
        ParcelableTools.readTypedList(in, this.clientApplicationString, DynamicString.CREATOR);
        ParcelableTools.readTypedList(in, this.carrierProxies, CarrierProxy.CREATOR);
        ParcelableTools.readTypedList(in, this.mobileVariables, WrappedMobileVariable.CREATOR);
        this.vehicleType = ParcelableTools.readParcelable(in, VehicleType.class.getClassLoader());
        this.npsAfterPhotos = ParcelableTools.readBoolean(in);
    }

    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel source) {
            return new Provider(source);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
}
