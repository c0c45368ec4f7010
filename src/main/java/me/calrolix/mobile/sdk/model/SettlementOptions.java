/*
 * Holds three flags for how a settlement may be made (check, EFT and shop), read by Gson under
 * those field names and passed through a Parcel.
 */
package me.calrolix.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class SettlementOptions implements Parcelable {
    public boolean check;
    public boolean eft;
    public boolean shop;

    public boolean hasSettlementOptions() {
        return eft || check || shop;
    }

    /**
     * Unlike hasSettlementOptions, this leaves shop out: only check or EFT counts as a payout.
     */
    public boolean hasPayoutOption() {
        return eft || check;
    }

    @Override
    public String toString() {
        // All three flags set gives "ALL" and none gives "NONE". Otherwise the set flags are
        // joined with colons in the order CHECK, EFT, SHOP; for example, check and shop give
        // "CHECK:SHOP".
        String s;
        if (check && eft && shop)
            s = "ALL";
        else if (!check && !eft && !shop)
            s = "NONE";
        else {
            List<String> opts = new ArrayList<>();
            if (check)
                opts.add("CHECK");
            if (eft)
                opts.add("EFT");
            if (shop)
                opts.add("SHOP");
            s = TextUtils.join(":", opts);
        }
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as check, eft, shop, and read back in that order by the Parcel constructor.
        ParcelableTools.writeBoolean(dest, this.check);
        ParcelableTools.writeBoolean(dest, this.eft);
        ParcelableTools.writeBoolean(dest, this.shop);
    }

    public SettlementOptions() {
    }

    protected SettlementOptions(Parcel in) {
        this.check = ParcelableTools.readBoolean(in);
        this.eft = ParcelableTools.readBoolean(in);
        this.shop = ParcelableTools.readBoolean(in);
    }

    public static final Parcelable.Creator<SettlementOptions> CREATOR = new Parcelable.Creator<SettlementOptions>() {
        @Override
        public SettlementOptions createFromParcel(Parcel source) {
            return new SettlementOptions(source);
        }

        @Override
        public SettlementOptions[] newArray(int size) {
            return new SettlementOptions[size];
        }
    };
}
