/*
 * Describes a vehicle category with text, image URLs for the VIN prompt and the list of overlays
 * it uses, and can be passed between Android components as a Parcel. The Parcel constructor reads
 * the fields in the exact order writeToParcel writes them, ending with the overlay list, and
 * getOverlayWithId searches that list.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class VehicleType implements Parcelable {
    public Long id;
    public String name;
    public String description;

    @SerializedName("logo_url")
    public String logoUrl;

    @SerializedName("vin_prompt")
    public String vinPrompt;

    @SerializedName("vin_example_image_url")
    public String vinExampleImageUrl;

    @SerializedName("vin_location_image_url")
    public String vinLocationImageUrl;

    /**
     * Starts as an empty list so the Parcel constructor can fill it in place; instance
     * initializers run before the constructor body.
     */
    public ArrayList<Overlay> overlays = new ArrayList<Overlay>();

    public VehicleType() {}

    protected VehicleType(Parcel in) {
        id = ParcelableTools.readLong(in);
        name = ParcelableTools.readString(in);
        description = ParcelableTools.readString(in);
        logoUrl = ParcelableTools.readString(in);
        vinPrompt = ParcelableTools.readString(in);
        vinExampleImageUrl = ParcelableTools.readString(in);
        vinLocationImageUrl = ParcelableTools.readString(in);
        // Overlays are rebuilt through Overlay.CREATOR into the list already created by the field
        // initializer.
        ParcelableTools.readTypedList(in, overlays, Overlay.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeLong(dest, id);
        ParcelableTools.writeString(dest, name);
        ParcelableTools.writeString(dest , description);
        ParcelableTools.writeString(dest, logoUrl);
        ParcelableTools.writeString(dest, vinPrompt);
        ParcelableTools.writeString(dest, vinExampleImageUrl);
        ParcelableTools.writeString(dest, vinLocationImageUrl);
        ParcelableTools.writeTypedList(dest, overlays);
    }

    public static final Parcelable.Creator<VehicleType> CREATOR = new Parcelable.Creator<VehicleType>() {
        @Override
        public VehicleType createFromParcel(Parcel source) {
            return new VehicleType(source);
        }

        @Override
        public VehicleType[] newArray(int size) {
            return new VehicleType[size];
        }
    };

    /**
     * Scans the list in order and returns the first overlay whose id equals overlayId, or null
     * when none matches. equals compares the Long values, so two distinct Long objects that both
     * hold 5 still match where == could fail.
     */
    public Overlay getOverlayWithId(Long overlayId) {
        for(Overlay overlay : overlays) {
            if(overlay.id.equals(overlayId)) {
                return overlay;
            }
        }

        return null;
    }
}
