/*
 * Describes a stored photo by id, URL and sequence. Gson maps it from the id and cloudfront_url
 * keys, and it is passed between components as a Parcelable.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class RemotePhoto implements Parcelable {
    @SerializedName("cloudfront_url")
    public String url;
    public int sequence;
    @SerializedName("id")
    public Long photoId;

    public RemotePhoto() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order is photoId, url, sequence, which differs from the field order, and the
        // constructor reads in that order. sequence is a primitive int, so it defaults to 0 when
        // the JSON omits it.
        ParcelableTools.writeLong(dest, this.photoId);
        ParcelableTools.writeString(dest, this.url);
        ParcelableTools.writeInteger(dest, this.sequence);
    }

    protected RemotePhoto(Parcel in) {
        this.photoId = ParcelableTools.readLong(in);
        this.url = ParcelableTools.readString(in);
        this.sequence = ParcelableTools.readInteger(in);
    }

    public static final Parcelable.Creator<RemotePhoto> CREATOR = new Parcelable.Creator<RemotePhoto>() {
        @Override
        public RemotePhoto createFromParcel(Parcel source) {
            return new RemotePhoto(source);
        }

        @Override
        public RemotePhoto[] newArray(int size) {
            return new RemotePhoto[size];
        }
    };
}
