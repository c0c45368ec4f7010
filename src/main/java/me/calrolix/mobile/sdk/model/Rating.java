package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

/**
 * None of these fields has a SerializedName, so their names are used as the JSON keys as they
 * stand. The write and read order (id, report_id, rating, calrolix_rating) must stay identical.
 */
public class Rating implements Parcelable {
    public Long id;
    public Long report_id;
    public Integer rating;
    public Integer calrolix_rating;

    public Rating() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeLong(dest, this.id);
        ParcelableTools.writeLong(dest, this.report_id);
        ParcelableTools.writeInteger(dest, this.rating);
        ParcelableTools.writeInteger(dest, this.calrolix_rating);
    }

    protected Rating(Parcel in) {
        this.id = ParcelableTools.readLong(in);
        this.report_id = ParcelableTools.readLong(in);
        this.rating = ParcelableTools.readInteger(in);
        this.calrolix_rating = ParcelableTools.readInteger(in);
    }

    public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel source) {
            return new Rating(source);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
