/*
 * Describes one overlay step parsed by Gson and passed between Android components as a Parcelable.
 * It holds a title, texts, image references, a sequence, an overlay type and min and max bounds.
 * The Parcel constructor and writeToParcel walk the same thirteen fields in the same order.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class Overlay implements Parcelable {

    // Values of overlayType.
    public static final String OVERLAY_PHOTO_OVERLAYTYPE = "photo";
    public static final String OVERLAY_INTEGER_OVERLAYTYPE = "integer";

    public Long id;

    public String title;

    public String description;

    @SerializedName("image_key")
    public String imageKey;

    @SerializedName("remote_image_url")
    public String remoteImageUrl;

    public Integer sequence;

    public boolean isCancellable = false;

    public String cancelString;

    @SerializedName("detail_text")
    public String detailText;

    @SerializedName("is_mileage_photo")
    public boolean isMileagePhoto;

    @SerializedName("overlay_type")
    public String overlayType;

    /**
     * Bounds are read from "min_value" and "max_value" as floats, so a value such as 2.5 survives
     * parsing intact.
     */
    @SerializedName("min_value")
    public float minInt;

    @SerializedName("max_value")
    public float maxInt;

    public Overlay() {}

    /**
     * Field order here must match writeToParcel one for one. A Parcel stores no names, so a
     * mismatch shifts every later value without any error.
     */
    protected Overlay(Parcel in) {
        id = ParcelableTools.readLong(in);
        title = ParcelableTools.readString(in);
        description = ParcelableTools.readString(in);
        imageKey = ParcelableTools.readString(in);
        remoteImageUrl = ParcelableTools.readString(in);
        sequence = ParcelableTools.readInteger(in);
        isCancellable = ParcelableTools.readBoolean(in);
        cancelString = ParcelableTools.readString(in);
        detailText = ParcelableTools.readString(in);
        isMileagePhoto = ParcelableTools.readBoolean(in);
        overlayType = ParcelableTools.readString(in);
        minInt = ParcelableTools.readFloat(in);
        maxInt = ParcelableTools.readFloat(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeLong(dest, id);
        ParcelableTools.writeString(dest, title);
        ParcelableTools.writeString(dest, description);
        ParcelableTools.writeString(dest, imageKey);
        ParcelableTools.writeString(dest, remoteImageUrl);
        ParcelableTools.writeInteger(dest, sequence);
        ParcelableTools.writeBoolean(dest, isCancellable);
        ParcelableTools.writeString(dest, cancelString);
        ParcelableTools.writeString(dest, detailText);
        ParcelableTools.writeBoolean(dest, isMileagePhoto);
        ParcelableTools.writeString(dest, overlayType);
        ParcelableTools.writeFloat(dest, minInt);
        ParcelableTools.writeFloat(dest, maxInt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Overlay> CREATOR = new Creator<Overlay>() {
        @Override
        public Overlay createFromParcel(Parcel in) {
            return new Overlay(in);
        }

        @Override
        public Overlay[] newArray(int size) {
            return new Overlay[size];
        }
    };

    /**
     * Includes only title, description and detail text, so two overlays with the same texts print
     * alike even if their ids differ.
     */
    @Override
    public String toString() {
        return "Overlay: [Title:" + title + "] [Description:" + description + "] [Details:" + detailText + "]";
    }
}
