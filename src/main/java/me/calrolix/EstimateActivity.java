/*
 * Shows the wait for a claim's estimate and then the estimate itself, depending on the claim
 * passed in the intent. onCreate hands a rated claim straight to FinishedActivity. For any other
 * claim, onResume fetches the claim, and the fetch callback posts mViewUpdater. mViewUpdater then
 * opens SubmittedActivity, shows the estimate through EstimateFragment (sometimes behind an
 * EstimateDialog), or keeps the waiting screen. Meanwhile mPhotoChecker polls pending photo
 * uploads once a second and sets mPhotosUploading, which mViewUpdater reads. The bus registration
 * and the poll start in onResume and stop in onPause.
 */
package me.calrolix;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import me.calrolix.app.AbstractHeaderActivity;
import me.calrolix.app.ApiConfigFactory;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.CallHelpDialog;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.dialogs.EstimateDialog;
import me.calrolix.mobile.sdk.StandardPhone;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Photo;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;
import me.calrolix.mobile.sdk.photos.PhotoIntentBuilder;

import timber.log.Timber;

/**
 * This screen is shown while the user is waiting for the estimate to be
 * ready, and then shows the estimate.
 */
public class EstimateActivity extends AbstractHeaderActivity {

	/**
	 * This is the screen shown while the estimate is being
	 * written, then the screen that shows it. In onCreate, only the branch for an unrated claim
	 * inflates the layout and creates mUpdateHandler.
	 */
	public static final String TAG = EstimateActivity.class.getSimpleName();

	private TextView mHeader;
	private View mSpinner;
	private TextView mWaitTime;
	private View mNextButton;
	private TextView mNextButtonText;
	private View mAddPhotoButton;
	/**
	 * Written only by mPhotoChecker. It is true while the device is offline or photos are still
	 * pending, and false once none are pending. mViewUpdater skips its not-ready dialog while it
	 * is true.
	 */
	private boolean mPhotosUploading;

	/**
	 * Starts as the intent's claim and is replaced by each successful fetch. The next-step
	 * listeners pass on whichever value is current when tapped.
	 */
	private Claim mClaim;
	private Handler mUpdateHandler;

	private View.OnClickListener mAddPhotosListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CalrolixApp.trackEvent("clicked_additional_photo_estimate_button");
			try {
				Provider provider = CalrolixData.getProvider();
				PhotoIntentBuilder builder = new PhotoIntentBuilder(EstimateActivity.this)
						.forClass(CameraActivity.class)
						.withApiConfig(ApiConfigFactory.getConfig(EstimateActivity.this))
						.withClaim(mClaim)
						.forAdditionalPhotos(provider.additionalPhotosCount == null ? 3 : provider.additionalPhotosCount)
						.withProvider(provider)
						.withUser(CalrolixApp.getAccountManager().getUser());
				// This screen finishes after launching the camera flow, so it is not left
				// underneath it.
				startActivity(builder.build());
				finish();
			} catch (Throwable e) {
				HomeActivity.redirectUser(EstimateActivity.this, mClaim.id);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClaim = getIntent().getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL);
		// The claim extra is a precondition; without it the activity fails at once rather than
		// running with a null claim.
		if (mClaim == null) {
			throw new IllegalStateException("Claim Extra required!");
		}
		else if (mClaim.rating != null) {
			// A claim that already has a rating skips this screen entirely and is forwarded to
			// FinishedActivity.
			Intent finished = new Intent(this, FinishedActivity.class);
			finished.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
			startActivity(finished);
			finish();
		}
		else {
			setTitle(R.string.estimate_activity_title);
			setContentView(R.layout.activity_estimate);
			setLeftActionBarItem(R.string.logout, mLogoutListener);
			mHeader = (TextView) findViewById(R.id.estimate_waiting_header);
			mSpinner = findViewById(R.id.estimate_waiting_spinner);
			mWaitTime = (TextView) findViewById(R.id.estimate_waiting_wait_time);
			mNextButton = findViewById(R.id.estimate_next_step_button);
			mNextButtonText = (TextView) findViewById(R.id.estimate_next_step_button_text);
			mAddPhotoButton = findViewById(R.id.estimate_add_photos);
			mAddPhotoButton.setOnClickListener(mAddPhotosListener);

			StandardPhone phone = CalrolixData.getProviderPhone();
			TextView call = (TextView) findViewById(R.id.estimate_please_call);
			// The help text embeds the provider's phone number with brackets. Tapping it opens
			// CallHelpDialog with the current mCallHelpScreen, which mViewUpdater changes once the
			// claim is known to be waiting.
			call.setText(getString(R.string.estimate_writing_call, phone.getFormattedWithBrackets()));
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CallHelpDialog.newInstance(mCallHelpScreen).show(getSupportFragmentManager());
				}
			});

			Calendar cal = Calendar.getInstance();
			// Office hours are judged on US/Central time whatever the device zone is.
			cal.setTimeZone(TimeZone.getTimeZone("US/Central"));
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int day = cal.get(Calendar.DAY_OF_WEEK);
			// Hours 18 to 23 and 0 to 7, or any weekend day, count as after hours. For example,
			// Friday 07:59 gives hour 7 and switches to the after-hours wait text. Friday 17:30
			// gives hour 17 and keeps the layout's default text.
			if (hour >= 18 || hour <= 7 || day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
				mWaitTime.setText(getText(R.string.estimate_writing_wait_time_after_hours));
			}

			mUpdateHandler = new Handler();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CalrolixApp.getBus().register(this);
		// The extra is removed so only this one resume skips the fetch. Every later resume fetches
		// the claim again.
		if (getIntent().hasExtra(CameraActivity.TAG)) {
			getIntent().removeExtra(CameraActivity.TAG);
		}
		else {
			// Fetching the claim checks for an estimate.
			mClaimFetch.run();
		}
		// Starts the upload poll at once; it reschedules itself while needed.
		mUpdateHandler.post(mPhotoChecker);

		// Also if the device thinks it has connectivity we retry failed photo
		// uploads right now.
		ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Failed photos are retried only when a network is connected or connecting.
		boolean isConnected = ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting()));
		if (isConnected) {
			CalrolixAPI.retryFailedPhotos(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		CalrolixApp.getBus().unregister(this);
		// Stops the upload-status poll; onResume starts it again.
		mUpdateHandler.removeCallbacks(mPhotoChecker);
	}


	/**
	 * Also serves as the retry action of the error dialog. A logged-out user is sent home with id
	 * 0 instead of fetching.
	 */
	private Runnable mClaimFetch = new Runnable() {
		@Override
		public void run() {
			if (CalrolixApp.getAccountManager().isLoggedIn()) {
				mHeader.setText(R.string.estimate_header_checking);
				mSpinner.setVisibility(View.VISIBLE);
				mWaitTime.setVisibility(View.INVISIBLE);
				// The request is asynchronous; the header shows "checking" until mClaimCallback or
				// the photo poll changes it.
				CalrolixApp.api().getClaim(CalrolixApp.getAccountManager().getUser(),
						mClaim.id, mClaimCallback);
			}
			else {
				HomeActivity.redirectUser(EstimateActivity.this, 0);
			}
		}
	};

	private CalrolixCallback<Claim> mClaimCallback = new CalrolixCallback<Claim>() {
		@Override
		public void onSuccess(Claim aResult) {
			mClaim = aResult;
			// Posting through a view queues mViewUpdater on the main thread, after the current
			// work finishes.
			mNextButton.post(mViewUpdater);
		}

		@Override protected FragmentManager getFragmentManager() { return getSupportFragmentManager(); }

		@Override
		protected void onCalrolixException(CalrolixException aException) {
			// Keeps to one error dialog at a time; its positive button reruns the fetch.
			if (!isErrorDialogShown()) {
				ErrorDialog.newInstance(aException)
						.setPositiveButton(R.string.retry, mClaimFetch)
						.show(getSupportFragmentManager());
			}
		}

		@Override protected void onRetry() { mClaimFetch.run(); }
	};

	private Runnable mViewUpdater = new Runnable() {
		@Override
		public void run() {
			// A claim without a positive id is ignored and the screen stays as it is.
			if (mClaim != null && mClaim.id > 0) {
				if (!mClaim.canViewEstimate) {
					// Flip to the submitted activity, the estimate is not yet
					// ready.
					Intent submitted = new Intent(EstimateActivity.this, SubmittedActivity.class);
					// CLEAR_TOP removes activities above an existing SubmittedActivity instead of
					// stacking another copy.
					submitted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					submitted.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
					startActivity(submitted);
					finish();
					return;
				}
				if (mClaim.estimate != null) {
					final EstimateDialog dialog = EstimateDialog.newInstance(mClaim, getSupportFragmentManager());
					// When newInstance gives no dialog, the estimate is shown directly. Otherwise
					// it is shown only after the dialog's positive action, which also records the
					// dialog type as seen.
					if (dialog != null) {
						dialog.setPositiveAction(new Runnable() {
									@Override
									public void run() {
										CalrolixApp.setSeenClaimDialog(dialog.getType());
										showEstimate();
									}
						}).show(getSupportFragmentManager());
						Timber.v("Showing: %s", dialog);
					}
					else {
						showEstimate();
					}
				}
				else {
					// If there is not an estimate to show the user we show the
					// screen with the call-for-help hot spot.
					CalrolixApp.trackEvent("waiting_for_estimate_screen_viewed");
					// Changes what the call-help dialog reports for the rest of this screen's
					// life.
					mCallHelpScreen = "Waiting for Estimate";
					// The not-ready notice is shown only when the last photo check found the
					// device online with nothing pending.
					if (!mPhotosUploading) {
						mNextButton.post(new Runnable() {
							@Override
							public void run() {
								ErrorDialog.newInstance(R.string.estimate_header_checking,
										R.string.estimate_not_quite_ready)
										.setPositiveText(R.string.ok)
										.show(getSupportFragmentManager());
							}
						});
					}
				}
			}
		}

		// Sets the next-step button from the claim. It shows the finish label when the status is
		// RATED or FINISHED, when there are no settlement options, or when there are options and a
		// payoutType is already set. Example: options present, payoutType null and status neither
		// RATED nor FINISHED leads to the settlement screen. The same claim with a payoutType set
		// leads to the finish label and RatingActivity.
		private void showEstimate() {
			Timber.d("showEstimate()");
			boolean settlementDone = false;
			if (mClaim.canViewEstimate) {
				EstimateFragment.newInstance(mClaim).show(getSupportFragmentManager());
				mActionBarTitle.setText(R.string.estimate_view_title);
				mNextButton.setVisibility(View.VISIBLE);
				if (mClaim.estimate.settlementOptions.hasSettlementOptions() && mClaim.estimate.payoutType != null) {
					settlementDone = true;
				}
				if (Claim.Status.RATED == mClaim.getStatus() ||
						Claim.Status.FINISHED == mClaim.getStatus() ||
						!mClaim.estimate.settlementOptions.hasSettlementOptions() ||
						settlementDone) {
					mNextButtonText.setText(R.string.estimate_finish);
					// Only RATED goes to FinishedActivity; FINISHED and every other status go to
					// rating first.
					if (mClaim.getStatus() == Claim.Status.RATED) {
						mNextButton.setOnClickListener(mGotoFinishedView);
					} else {
						mNextButton.setOnClickListener(mGotoRatingView);
					}
				}
				else {
					if (mClaim.estimate.settlementOptions.hasSettlementOptions()) {
						mNextButton.setOnClickListener(mGotoSettlementOptions);
					}
					else {
						mNextButton.setVisibility(View.GONE);
					}
				}
			}
			else {
				mNextButton.setVisibility(View.GONE);
			}
			// Once an estimate is displayed, adding photos is no longer offered.
			mAddPhotoButton.setVisibility(View.GONE);
		}

		private View.OnClickListener mGotoSettlementOptions = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClaim != null && mClaim.id > 0) {
					Intent settlement = new Intent(EstimateActivity.this, SettlementActivity.class);
					settlement.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
					// SettlementActivity receives this activity's TAG as a boolean extra alongside
					// the claim.
					settlement.putExtra(TAG, true);
					startActivity(settlement);
				}
			}
		};

		private View.OnClickListener mGotoRatingView = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClaim != null && mClaim.id > 0) {
					Intent rating = new Intent(EstimateActivity.this, RatingActivity.class);
					rating.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
					startActivity(rating);
				}
			}
		};

		private View.OnClickListener mGotoFinishedView = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClaim != null && mClaim.id > 0) {
					Intent finished = new Intent(EstimateActivity.this, FinishedActivity.class);
					finished.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
					startActivity(finished);
				}
			}
		};
	};

	/**
	 * There are three states. Offline shows the connection header; online with pending photos
	 * shows the uploading header; otherwise the waiting header and wait time show. The first two
	 * reschedule the check after DateUtils.SECOND_IN_MILLIS (1000 ms). The third stops the loop
	 * until onResume posts it again. A null pending list counts as empty.
	 */
	private Runnable mPhotoChecker = new Runnable() {
		@Override
		public void run() {
			ArrayList<Photo> pending = CalrolixAPI.getPhotosPendingUpload(EstimateActivity.this);

			ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting()));

			if (!isConnected) {
				mPhotosUploading = true;
				mHeader.setText(R.string.estimate_header_waiting_connection);
				mSpinner.setVisibility(View.VISIBLE);
				mWaitTime.setVisibility(View.INVISIBLE);
				mUpdateHandler.postDelayed(mPhotoChecker, DateUtils.SECOND_IN_MILLIS);
			}
			else if (pending != null && pending.size() != 0) {
				mPhotosUploading = true;
				mHeader.setText(R.string.estimate_header_uploading);
				mSpinner.setVisibility(View.VISIBLE);
				mWaitTime.setVisibility(View.INVISIBLE);
				mUpdateHandler.postDelayed(mPhotoChecker, DateUtils.SECOND_IN_MILLIS);
			}
			else {
				mPhotosUploading = false;
				mHeader.setText(R.string.estimate_header_waiting);
				mSpinner.setVisibility(View.INVISIBLE);
				mWaitTime.setVisibility(View.VISIBLE);
			}
		}
	};

	private View.OnClickListener mLogoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs out first, so the home redirect with id 0 sees a logged-out user.
			CalrolixApp.getAccountManager().logout();
			HomeActivity.redirectUser(EstimateActivity.this, 0);
		}
	};

	@Override
	public void onBackPressed() {
		// Back never finishes the activity here; it only pops the fragment back stack. When that
		// stack is empty, nothing happens.
		getSupportFragmentManager().popBackStackImmediate();
	}
}
