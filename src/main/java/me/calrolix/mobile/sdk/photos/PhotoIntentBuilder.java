package me.calrolix.mobile.sdk.photos;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Overlay;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.RentalPhotoSet;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.networking.ApiConfig;

/**
 * Builds the Intent that starts PhotoActivity or a subclass; each with method adds one extra.
 */
public class PhotoIntentBuilder {
    private Context mContext;
    private Intent mIntent;
    private Class<? extends PhotoActivity> mClass = PhotoActivity.class;

    public PhotoIntentBuilder(Context ctx) {
        mContext = ctx;
        mIntent = new Intent(mContext, mClass);
    }

    /**
     * Use to override the default PhotoActivity class with a manual declared class
     * @param cls Class that inherits from PhotoActivity (or is a PhotoActivity)
     * @return PhotoIntentBuilder for chaining more settings
     */
    public PhotoIntentBuilder forClass(Class<? extends PhotoActivity> cls) {
        // The intent is recreated here, so any extras or action set earlier are dropped; call this
        // first.
        mClass = cls;
        mIntent = new Intent(mContext, mClass);
        return this;
    }

    /**
     * @param apiConfig Parcelable ApiConfig object
     * @see me.calrolix.mobile.sdk.networking.ApiConfig
     * @return PhotoIntentBuilder for chaining more settings
     */
    public PhotoIntentBuilder withApiConfig(ApiConfig apiConfig) {
        mIntent.putExtra(PhotoActivity.EXTRA_API_PARCEL, apiConfig);
        return this;
    }

    /**
     * @param claim Parcelable claim object
     * @see me.calrolix.mobile.sdk.model.Claim
     * @return PhotoIntentBuilder for chaining more settings
     */
    public PhotoIntentBuilder withClaim(Claim claim) {
        mIntent.putExtra(PhotoActivity.EXTRA_CLAIM_PARCEL, claim);
        return this;
    }

    /**
     * @param user Parcelable user object
     * @see me.calrolix.mobile.sdk.model.User
     * @return PhotoIntentBuilder for chaining more settings
     */
    public PhotoIntentBuilder withUser(User user) {
        mIntent.putExtra(PhotoActivity.EXTRA_USER_PARCEL, user);
        return this;
    }

    /**
     * @param overlays Array of parcelable overlay object
     * @see me.calrolix.mobile.sdk.model.Overlay
     * @return PhotoIntentBuilder for chaining more settings
     */
    public PhotoIntentBuilder withOverlays(ArrayList<Overlay> overlays) {
        // Shares its extra key with withMissingOverlays and withOverlay, so the last of these
        // calls decides the list.
        mIntent.putParcelableArrayListExtra(PhotoActivity.EXTRA_OVERLAYS_PARCEL, overlays);
        return this;
    }

    /**
     * @param rentalPhotoSet Parcelable rentalPhotoSet object
     * @see me.calrolix.mobile.sdk.model.RentalPhotoSet
     * @return PhotoIntentBuilder for chaining more settings
     */
    public PhotoIntentBuilder withRentalPhotoSet(RentalPhotoSet rentalPhotoSet) {
        mIntent.putExtra(PhotoActivity.EXTRA_RENTALPHOTOSET_PARCEL, rentalPhotoSet);
        return this;
    }


    /**
     * Overlay theme color is used to set the color of top bar divider and overlay dialog text
     * Color must be in the format "#RRGGBB" or "#AARRGGBB" Example: "#414141"
     * @param themeColor String representing color in format "#RRGGBB"
     * @return PhotoIntentBuilder for chaining more settings
     */
    public PhotoIntentBuilder withThemeColor(String themeColor) {
        // Passed as is; a malformed color string is not checked here.
        mIntent.putExtra(PhotoActivity.EXTRA_OVERLAYTHEMECOLOR_PARCEL, themeColor);
        return this;
    }

    public PhotoIntentBuilder withUserAuthToken(String authToken) {
        mIntent.putExtra(PhotoActivity.EXTRA_USER_AUTHTOKEN_PARCEL, authToken);
        return this;
    }

    public PhotoIntentBuilder withMissingOverlays(ArrayList<Overlay> overlays) {
        mIntent.putParcelableArrayListExtra(PhotoActivity.EXTRA_OVERLAYS_PARCEL, overlays);
        // Same overlay list extra as withOverlays, plus a flag marking the list as missing
        // overlays.
        mIntent.putExtra(PhotoActivity.EXTRA_MISSING_BOOL, true);
        return this;
    }

    public PhotoIntentBuilder withOverlay(Overlay overlay) {
        ArrayList<Overlay> overlays = new ArrayList<>(1);
        // A null overlay gives an empty list rather than leaving the extra unset.
        if (overlay != null)
            overlays.add(overlay);
        return withOverlays(overlays);
    }

    public PhotoIntentBuilder forAdditionalPhotos(int additionalPhotosCount) {
        // Sets the action, which withOverlays and the other extras do not touch.
        mIntent.setAction(PhotoActivity.ACTION_TAKE_ADDITIONAL);
        mIntent.putExtra(PhotoActivity.EXTRA_PHOTOS_COUNT, additionalPhotosCount);
        return this;
    }

    /**
     * @param provider Parcelable provider object
     * @see me.calrolix.mobile.sdk.model.Provider
     * @return PhotoIntentBuilder for chaining more settings
     */
    public PhotoIntentBuilder withProvider(Provider provider) {
        mIntent.putExtra(PhotoActivity.EXTRA_PROVIDER_PARCEL, provider);
        return this;
    }

    public Intent build() {
        // Returns the builder's own Intent, so later calls on this builder still change it.
        return mIntent;
    }
}
