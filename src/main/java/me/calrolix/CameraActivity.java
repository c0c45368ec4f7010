/*
 * Ends a photo session for a claim with a dialog that either reopens this activity to add more
 * photos or sends the user on to the estimate, rating or submitted screen. The route depends on
 * the claim, the provider limits and the API config, all read from fields inherited from the
 * superclass. Each route starts its target with FLAG_ACTIVITY_CLEAR_TOP and finishes this
 * activity.
 */
package me.calrolix;

import android.content.Intent;

import me.calrolix.app.CalrolixApiConfig;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.CameraDoneDialog;
import me.calrolix.mobile.sdk.photos.PhotoActivity;
import me.calrolix.mobile.sdk.photos.PhotoIntentBuilder;

public class CameraActivity extends PhotoActivity {

    public static final String TAG = CameraActivity.class.getSimpleName();

    @Override
    protected void doneWithPhotos() {
        CameraDoneDialog done = CameraDoneDialog.newInstance();
        // At the photo limit, only done can be selected
        if (mPhotos.size() < (mProvider != null ? mProvider.maxPhotos : 10)) {
            done.setNegativeButton(R.string.estimate_action_add_photos, new Runnable() {
                @Override
                public void run() {
                    CalrolixApp.trackEvent("done_with_photos_dialog_additional");
                    pushToMorePhotos();
                }
            });
        } else {
            done.setPositiveText(R.string.photo_done_only_10_button);
        }
        done.setPositiveAction(new Runnable() {
            @Override
            public void run() {
                CalrolixApp.trackEvent("done_with_photos_dialog_finished");
                boolean rateAfterPhotos = CalrolixApiConfig.rateAfterPhotos();
                // A claim whose estimate can be viewed goes straight to the estimate. Otherwise
                // rating is shown only when the config asks for it and the claim has no rating
                // yet.
                if (mClaim.canViewEstimate) {
                    pushToWaitingForEstimate();
                } else if (rateAfterPhotos && mClaim.rating == null) {
                    pushToRating();
                } else {
                    pushToSubmitted();
                }
            }
        });

        clearPreferences();

        done.show(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called, so back does nothing outside additional-photo
        // mode and only opens the done dialog inside it.
        if (mAdditionalPhotoMode) {
            doneWithPhotos();
        }
    }

    private void pushToMorePhotos() {
        // Relaunches this class in additional-photo mode with the provider's
        // additionalPhotosCount, or 3 when there is no provider or no count.
        PhotoIntentBuilder builder = new PhotoIntentBuilder(this).forClass(CameraActivity.class)
                .withApiConfig(mApiConfig)
                .withClaim(mClaim)
                .withProvider(mProvider)
                .withUser(mUser)
                .forAdditionalPhotos(mProvider == null || mProvider.additionalPhotosCount == null ? 3 :
                        mProvider.additionalPhotosCount);
        startActivity(builder.build());
        finish();
    }

    private void pushToWaitingForEstimate() {
        Intent estimate = new Intent(this, EstimateActivity.class);
        estimate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        estimate.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
        estimate.putExtra(TAG, true);
        startActivity(estimate);
        finish();
    }

    private void pushToSubmitted() {
        Intent submitted = new Intent(this, SubmittedActivity.class);
        submitted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        submitted.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
        submitted.putExtra(TAG, true);
        startActivity(submitted);
        finish();
    }

    private void pushToRating() {
        Intent rating = new Intent(this, RatingActivity.class);
        rating.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rating.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
        rating.putExtra(TAG, true);
        startActivity(rating);
        finish();
    }
}
