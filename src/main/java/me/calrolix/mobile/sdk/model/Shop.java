/*
 * Describes a shop, with its address fields inherited from Address plus contact details, distance,
 * photos and position. Gson fills it, and it is passed between components as a Parcelable.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class Shop extends Address {
    public static final String PHOTO_DELIMITER = "|";
    /**
     * The same delimiter escaped as a regular expression; passed to String.split, an unescaped "|"
     * is an empty alternation and would split between every character.
     */
    public static final String PHOTO_SPLITTER = "\\|";
    public Long id;
    @SerializedName("contact_person")
    public String contactPerson;
    /**
     * A boxed Double, so it stays null when the JSON has no distance.
     */
    public Double distance;
    public String email;
    public String name;
    public String phone;
    /**
     * Starts empty because the Parcel constructor fills this same list through readTypedList with
     * Photo.CREATOR.
     */
    public ArrayList<Photo> images = new ArrayList<>();
    public Position position;

    /**
     * Gson builds shops through this no-arg constructor, so images begins as an empty list when
     * the JSON omits it.
     */
    public Shop() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the address fields, then id, contact, distance, email, name, phone, images,
        // position. The Parcel constructor reads the fields back in the same order.
        super.writeToParcel(dest, flags);
        ParcelableTools.writeLong(dest, this.id);
        ParcelableTools.writeString(dest, this.contactPerson);
        ParcelableTools.writeDouble(dest, this.distance);
        ParcelableTools.writeString(dest, this.email);
        ParcelableTools.writeString(dest, this.name);
        ParcelableTools.writeString(dest, this.phone);
        ParcelableTools.writeTypedList(dest, this.images);
        ParcelableTools.writeParcelable(dest, this.position);
    }

    protected Shop(Parcel in) {
        super(in);
        this.id = ParcelableTools.readLong(in);
        this.contactPerson = ParcelableTools.readString(in);
        this.distance = ParcelableTools.readDouble(in);
        this.email = ParcelableTools.readString(in);
        this.name = ParcelableTools.readString(in);
        this.phone = ParcelableTools.readString(in);
        ParcelableTools.readTypedList(in, this.images, Photo.CREATOR);
        this.position = ParcelableTools.readParcelable(in, Position.class.getClassLoader());
    }

    public static final Parcelable.Creator<Shop> CREATOR = new Parcelable.Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel source) {
            return new Shop(source);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
}
