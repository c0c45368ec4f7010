/*
 * Estimate model that extends Address with amounts, a raw status string, shop and settlement data
 * and document URLs. Gson fills it through the @SerializedName keys, and it passes between Android
 * components as a Parcelable. getStatus folds the raw status string into a Claim.Status. The
 * Parcel constructor reads its fields in the same order writeToParcel writes them, after Address's
 * own fields.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class Estimate extends Address implements Parcelable {


    public Long id;

    public Float amount;

    public Float cost;

    public Float deductible;

    /**
     * Raw status text as received; read it through getStatus to get the mapped Claim.Status.
     */
    public String status;

    /**
     * Maps the raw string to a Claim.Status: null gives INVALID and four listed values give
     * FINISHED. Any string not listed, such as "pending", falls to WAIT_ON_PAY rather than
     * INVALID.
     */
    public Claim.Status getStatus() {
        if (status == null) {
            return Claim.Status.INVALID;
        }
        switch (status) {
            case "ach":
            case "booked":
            case "payout_taken":
            case "check":
                return Claim.Status.FINISHED;
            case "complete":
                return Claim.Status.RATED;
            case "cancelled":
                return Claim.Status.CANCELLED;
            case "closed_by_carrier":
                return Claim.Status.CLOSED_BY_CARRIER;
            default:
                return Claim.Status.WAIT_ON_PAY;
        }
    }

    public String message;

    public String comments;

    @SerializedName("payout_type")
    public String payoutType;

    public Shop shop;

    @SerializedName("settlement_options")
    public SettlementOptions settlementOptions;

    @SerializedName("pdf_png_url")
    public String pdfPngUrl;

    @SerializedName("pdf_raw_url")
    public String pdfRawUrl;

    @SerializedName("pdf_url")
    public String pdfUrl;

    /**
     * Private, so instances come from a Parcel only through CREATOR. super(in) must run first
     * because Address wrote its fields ahead of these. Each read below must keep the same order
     * and type as the matching write.
     */
    private Estimate(Parcel in) {
        super(in);
        id = ParcelableTools.readLong(in);
        amount = ParcelableTools.readFloat(in);
        cost = ParcelableTools.readFloat(in);
        deductible = ParcelableTools.readFloat(in);
        status = ParcelableTools.readString(in);
        message = ParcelableTools.readString(in);
        comments = ParcelableTools.readString(in);
        payoutType = ParcelableTools.readString(in);
        shop = ParcelableTools.readParcelable(in, Shop.class.getClassLoader());
        settlementOptions = ParcelableTools.readParcelable(in, SettlementOptions.class.getClassLoader());

        pdfPngUrl = ParcelableTools.readString(in);
        pdfRawUrl = ParcelableTools.readString(in);
        pdfUrl = ParcelableTools.readString(in);
    }

    /**
     * Writes Address's fields first, then these in the exact order the Parcel constructor reads
     * them; a new field has to go at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelableTools.writeLong(dest, id);
        ParcelableTools.writeFloat(dest, amount);
        ParcelableTools.writeFloat(dest, cost);
        ParcelableTools.writeFloat(dest, deductible);
        ParcelableTools.writeString(dest, status);
        ParcelableTools.writeString(dest, message);
        ParcelableTools.writeString(dest, comments);
        ParcelableTools.writeString(dest, payoutType);
        ParcelableTools.writeParcelable(dest, shop);
        ParcelableTools.writeParcelable(dest, settlementOptions);

        ParcelableTools.writeString(dest, pdfPngUrl);
        ParcelableTools.writeString(dest, pdfRawUrl);
        ParcelableTools.writeString(dest, pdfUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Estimate> CREATOR = new Parcelable.Creator<Estimate>() {
        public Estimate createFromParcel(Parcel source) {
            return new Estimate(source);
        }

        public Estimate[] newArray(int size) {
            return new Estimate[size];
        }
    };
}
