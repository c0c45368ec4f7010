/*
 * Carries a code and its app-facing message. Gson parses both under the field names as they stand,
 * and the class is passed through a Parcel.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class ReasonCode implements Parcelable {
    public String app_message;
    public String code;

    public ReasonCode() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // app_message is written before code, and the Parcel constructor reads them back in that
        // same order; swapping only one side would mix up the two strings.
        ParcelableTools.writeString(dest, this.app_message);
        ParcelableTools.writeString(dest, this.code);
    }

    protected ReasonCode(Parcel in) {
        this.app_message = ParcelableTools.readString(in);
        this.code = ParcelableTools.readString(in);
    }

    public static final Parcelable.Creator<ReasonCode> CREATOR = new Parcelable.Creator<ReasonCode>() {
        @Override
        public ReasonCode createFromParcel(Parcel source) {
            return new ReasonCode(source);
        }

        @Override
        public ReasonCode[] newArray(int size) {
            return new ReasonCode[size];
        }
    };
}
