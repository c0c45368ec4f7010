/*
 * Models an account holder as an Address plus login, contact, token and locale fields, and passes
 * it between Android components as a Parcel. The Parcel constructor and writeToParcel must handle
 * the same fields in the same order, each after the Address part handled by super, because a
 * Parcel is read back in sequence. CREATOR rebuilds instances through that constructor.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class User extends Address {
    public Long id;
    public String username;
    public String password;
    public String phone;
    public String email;
    public String authentication_token;
    public String device_token;
    public String app_version;
    public String preferred_language;
    @SerializedName("reset_password_token")
    public String resetPasswordToken;
    @SerializedName("rental_location_id")
    public Integer rentalLocationID;

    /**
     * These two fields are package-private and not written to the Parcel. An unparceled User
     * therefore takes them from its own field initializers, which give the running device's OS
     * release, not the sender's values.
     */
    String platform_type = "android";
    String platform_version = Build.VERSION.RELEASE;

    public User() {
        super();
    }

    protected User(Parcel in) {
        // Address fields come first in the stream because super.writeToParcel writes them first.
        super(in);
        id = ParcelableTools.readLong(in);
        username = ParcelableTools.readString(in);
        password = ParcelableTools.readString(in);
        phone = ParcelableTools.readString(in);
        email = ParcelableTools.readString(in);
        authentication_token = ParcelableTools.readString(in);
        device_token = ParcelableTools.readString(in);
        app_version = ParcelableTools.readString(in);
        preferred_language = ParcelableTools.readString(in);

        // rentalLocationID is read before resetPasswordToken to match the write order below, not
        // the declaration order.
        rentalLocationID = ParcelableTools.readInteger(in);
        resetPasswordToken = ParcelableTools.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelableTools.writeLong(dest, id);
        ParcelableTools.writeString(dest, username);
        ParcelableTools.writeString(dest, password);
        ParcelableTools.writeString(dest, phone);
        ParcelableTools.writeString(dest, email);
        ParcelableTools.writeString(dest, authentication_token);
        ParcelableTools.writeString(dest, device_token);
        ParcelableTools.writeString(dest, app_version);
        ParcelableTools.writeString(dest, preferred_language);

        ParcelableTools.writeInteger(dest, rentalLocationID);
        ParcelableTools.writeString(dest, resetPasswordToken);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
