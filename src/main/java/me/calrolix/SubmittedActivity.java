/*
 * Shown after a claim has been submitted, with text about the next steps, the carrier's phone
 * number, a logout action and a button to add more photos. Each resume refetches the claim unless
 * the user has just returned from the camera, and opens EstimateActivity once the fetched claim
 * allows viewing the estimate. While the network is up, resuming also retries failed photo
 * uploads. mClaimFetch, mClaimCallback and the error dialog's retry button form a loop: a fetch
 * leads to the callback, a failure to the dialog, and the dialog back to a fetch.
 */
package me.calrolix;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import me.calrolix.app.AbstractHeaderActivity;
import me.calrolix.app.ApiConfigFactory;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;
import me.calrolix.mobile.sdk.photos.PhotoIntentBuilder;

public class SubmittedActivity extends AbstractHeaderActivity {

    public static final String TAG = SubmittedActivity.class.getSimpleName();

    /**
     * Starts as the claim from the launching intent and is replaced by each successful fetch.
     */
    private Claim mClaim;

    private TextView mHeaderText;
    private TextView mSubmittedText;
    private TextView mNextStepsText;
    private TextView mQuestionsText;
    private TextView mCarrierNumberText;
    private TextView mTapNumberText;

    private View mAddPhotoButton;

    /**
     * Redirects with claim id 0L once the account manager has logged the user out.
     */
    private View.OnClickListener mLogoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CalrolixApp.getAccountManager().logout();
            HomeActivity.redirectUser(SubmittedActivity.this, 0L);
        }
    };

    /**
     * A user who is no longer logged in is redirected instead of triggering a fetch that needs the
     * current user.
     */
    private Runnable mClaimFetch = new Runnable() {
        @Override
        public void run() {
        	if (CalrolixApp.getAccountManager().isLoggedIn()) {
	            CalrolixApp.api().getClaim(CalrolixApp.getAccountManager().getUser(), mClaim.id, mClaimCallback);
        	} else {
        		HomeActivity.redirectUser(SubmittedActivity.this, 0L);
        	}

        }
    };

    private CalrolixCallback<Claim> mClaimCallback = new CalrolixCallback<Claim>() {
        @Override
        public void onSuccess(Claim aResult) {
            mClaim = aResult;
            // Without canViewEstimate the screen stays as it is, holding the updated claim;
            // CLEAR_TOP removes activities above an EstimateActivity that is already in the task.
            if (mClaim.canViewEstimate) {
                Intent estimate = new Intent(SubmittedActivity.this, EstimateActivity.class);
                estimate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                estimate.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
                startActivity(estimate);
            }
        }

        @Override
        protected FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        protected void onCalrolixException(CalrolixException aException) {
            if (!isErrorDialogShown()) {
                // The dialog's retry button runs mClaimFetch again, which rechecks login before
                // fetching.
                ErrorDialog.newInstance(aException).setPositiveButton(R.string.retry, mClaimFetch).show(getSupportFragmentManager());
            }
        }

        @Override
        protected void onRetry() {
            mClaimFetch.run();
        }
    };

    /**
     * Builds the camera intent for taking additional photos, asking for 3 when the provider sets
     * no count. Any Throwable while building, such as a null provider being dereferenced, sends
     * the user home with this claim's id instead. The activity finishes in both cases.
     */
    private View.OnClickListener mAddPhotosListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CalrolixApp.trackEvent("clicked_additional_photo_estimate_button");
            try {
                Provider provider = CalrolixData.getProvider();
                PhotoIntentBuilder builder = new PhotoIntentBuilder(SubmittedActivity.this)
                    .forClass(CameraActivity.class)
                    .withApiConfig(ApiConfigFactory.getConfig(SubmittedActivity.this))
                    .withClaim(mClaim)
                    .forAdditionalPhotos((provider.additionalPhotosCount == null) ? 3 : provider.additionalPhotosCount)
                    .withProvider(provider)
                    .withUser(CalrolixApp.getAccountManager().getUser());
                startActivity(builder.build());
                finish();
            } catch (Throwable e) {
                HomeActivity.redirectUser(SubmittedActivity.this, mClaim.id);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The claim extra is required, since the fetch, the photo intent and the redirects all use
        // it.
        this.mClaim = this.getIntent().getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL);
        if (this.mClaim == null) {
            throw new IllegalStateException("Claim Extra required!");
        }

        this.setTitle(R.string.estimate_pl_activity_title);
        this.setContentView(R.layout.activity_submitted);
        this.setLeftActionBarItem(R.string.logout, this.mLogoutListener);

        // Must run before populateTextViews, which writes into the fields assigned here.
        this.connectTextViews();

        this.mAddPhotoButton = this.findViewById(R.id.submitted_addPhotosButton);
        this.mAddPhotoButton.setOnClickListener(this.mAddPhotosListener);

        this.populateTextViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalrolixApp.getBus().register(this);

        // Removing the extra means the next resume fetches the claim again.
        if (this.getIntent().hasExtra(CameraActivity.TAG)) {
            //Just came back from the camera activity: skip the claim fetch this time
            this.getIntent().removeExtra(CameraActivity.TAG);
        } else {
            //Coming here from elsewhere we want updated claim data
            this.mClaimFetch.run();
        }

        ConnectivityManager cm = (ConnectivityManager)this.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A connection that is still being set up counts as connected, so the photo upload retry
        // starts then too.
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

        if(isConnected){
            CalrolixAPI.retryFailedPhotos(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CalrolixApp.getBus().unregister(this);
    }

    /**
     * Back only pops this activity's fragment back stack and never calls super, so with an empty
     * stack it does nothing and the user cannot leave this screen with Back.
     */
    @Override
    public void onBackPressed() {
        this.getSupportFragmentManager().popBackStackImmediate();
    }

    void connectTextViews() {
        this.mHeaderText = (TextView) this.findViewById(R.id.submitted_headerText);
        this.mSubmittedText = (TextView) this.findViewById(R.id.submitted_submittedText);
        this.mNextStepsText = (TextView) this.findViewById(R.id.submitted_nextStepsText);
        this.mQuestionsText = (TextView) this.findViewById(R.id.submitted_questionsText);
        this.mCarrierNumberText = (TextView) this.findViewById(R.id.submitted_carrierNumberText);
        this.mTapNumberText = (TextView) this.findViewById(R.id.submitted_tapNumberText);
    }

    void populateTextViews() {

        this.mHeaderText.setText(R.string.estimate_pl_headline);

        this.mSubmittedText.setText(R.string.estimate_pl_submitted_text);

        String placeholder = String.format(getString(R.string.estimate_pl_nextsteps_text), getString(R.string.provider_name));
        this.mNextStepsText.setText(placeholder);

        placeholder = String.format(getString(R.string.estimate_pl_questions_text), getString(R.string.provider_name));
        this.mQuestionsText.setText(placeholder);

        this.mTapNumberText.setText(R.string.estimate_pl_tap_above_text);

        // The carrier phone object from CalrolixData is dereferenced directly, so it has to be
        // present when this screen is created.
        String carrierPhone = CalrolixData.getCarrierPhone().getPhone();
        this.mCarrierNumberText.setText(carrierPhone);
    }
}
