/*
 * Provider settings parsed by Gson, including a map of string overrides keyed by Android string
 * resource name. convertDynamicStrs must run first: it turns those names into resource ids.
 * getString then prefers an override for an id before falling back to the app's own resources.
 */
package me.calrolix.mobile.sdk.model;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class FleetProvider {
    @SerializedName("code")
    public String mCode;

    @SerializedName("user_name_type")
    public String mUserNameType;

    @SerializedName("claim_number_required")
    public Boolean mClaimNumberRequired;

    @SerializedName("application_strings")
    public Map<String, String> mDynamicStrings;

    @SerializedName("allow_account_creation")
    public Boolean mAllowAccountCreation;

    @SerializedName("carrier_phone")
    public String mCarrierPhone;

    public Map<String, String> mConvertedDynamicStrings = new HashMap<>();

    /**
     * Looks up each key as a string resource name in the activity's package. getIdentifier returns
     * 0 for unknown names, and those are skipped. Matches are stored keyed by the id written as
     * decimal text.
     */
    public void convertDynamicStrs(Activity act) {
        for (Map.Entry<String, String> entry : mDynamicStrings.entrySet()) {
            String key = entry.getKey();
            int resID = act.getResources().getIdentifier(key, "string", act.getPackageName());
            if (resID != 0) {
                mConvertedDynamicStrings.put( Integer.toString(resID), entry.getValue() );
            }
        }
    }

    /**
     * Returns the converted override for the id if there is one, otherwise the resource string,
     * and an empty string when the id does not exist.
     */
    public String getString(int resourceID, Activity act) {
        String str;
        String idStr = Integer.toString(resourceID);
        if (mConvertedDynamicStrings.containsKey(idStr)) {
            str = mConvertedDynamicStrings.get(idStr);
        }
        else {
            try {
                Log.d("FleetProvider", String.format("Resource string not found in dynamic strings"));
                str = act.getResources().getString(resourceID);
            }
            catch (Resources.NotFoundException e) {
                Log.e("FleetProvider", String.format("Resource string not found in Resources"));
                str = "";
            }

        }
        return str;
    }
}
